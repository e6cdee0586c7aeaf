// Stand-in for Google Analytics for Firebase (com.google.firebase:firebase-analytics, not served
// by the registry): events are kept in memory on this device and sent nowhere.
package com.google.firebase.analytics

import android.os.Bundle
import com.google.firebase.Firebase

class FirebaseAnalytics private constructor() {
    /** Logged events, oldest first (name and parameters). */
    val events = mutableListOf<Pair<String, Bundle?>>()

    fun logEvent(name: String, params: Bundle?) {
        events += name to params
    }

    companion object {
        internal val instance by lazy { FirebaseAnalytics() }
    }
}

val Firebase.analytics: FirebaseAnalytics get() = FirebaseAnalytics.instance
