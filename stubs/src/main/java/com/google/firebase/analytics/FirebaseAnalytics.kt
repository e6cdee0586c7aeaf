// Stand-in for Google Analytics for Firebase (com.google.firebase:firebase-analytics, not served
// by the registry): events are kept in memory on this device and sent nowhere.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.Firebase

class FirebaseAnalytics private constructor() {
    /** Logged events, oldest first (name and parameters). */
    val events = mutableListOf<Pair<String, Bundle?>>()

    /** When false, logEvent keeps nothing. */
    var collectionEnabled = true
        private set

    fun logEvent(name: String, params: Bundle?) {
        if (collectionEnabled) events += name to params
    }

    fun setAnalyticsCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
    }

    companion object {
        internal val instance by lazy { FirebaseAnalytics() }

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}

val Firebase.analytics: FirebaseAnalytics get() = FirebaseAnalytics.instance
