// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth, not served by the
// registry): a plain local sign-in. Anonymous and email/password sign-in give a signed-in user on
// this device, ID tokens are local opaque strings, and auth state listeners are told of each change.
package com.google.firebase.auth

import com.google.firebase.Firebase
import java.util.UUID

/** A finished sign-in operation; [await] gives its result (or throws its failure). */
class Task<T>(private val result: Result<T>) {
    suspend fun await(): T = result.getOrThrow()
}

class AuthResult(val user: FirebaseUser?)

class GetTokenResult(val token: String?)

class FirebaseUser(val uid: String, val email: String?, val isAnonymous: Boolean) {
    private val token = UUID.randomUUID().toString()

    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> = Task(Result.success(GetTokenResult("$uid.$token")))
}

class FirebaseAuth private constructor() {
    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    private val listeners = mutableListOf<AuthStateListener>()
    private val accounts = mutableMapOf<String, FirebaseUser>()

    var currentUser: FirebaseUser? = null
        private set

    val uid: String? get() = currentUser?.uid

    fun addAuthStateListener(listener: AuthStateListener) {
        listeners += listener
        listener.onAuthStateChanged(this)
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        listeners -= listener
    }

    fun signInAnonymously(): Task<AuthResult> =
        signedIn(currentUser?.takeIf { it.isAnonymous } ?: FirebaseUser(UUID.randomUUID().toString(), null, true))

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        if (email.isBlank() || password.isEmpty()) {
            return Task(Result.failure(IllegalArgumentException("Given String is empty or null")))
        }
        val user = accounts.getOrPut(email) { FirebaseUser(UUID.nameUUIDFromBytes(email.toByteArray()).toString(), email, false) }
        return signedIn(user)
    }

    fun signOut() {
        currentUser = null
        listeners.toList().forEach { it.onAuthStateChanged(this) }
    }

    private fun signedIn(user: FirebaseUser): Task<AuthResult> {
        currentUser = user
        listeners.toList().forEach { it.onAuthStateChanged(this) }
        return Task(Result.success(AuthResult(user)))
    }

    companion object {
        private val shared by lazy { FirebaseAuth() }

        @JvmStatic
        fun getInstance(): FirebaseAuth = shared
    }
}

val Firebase.auth: FirebaseAuth get() = FirebaseAuth.getInstance()
