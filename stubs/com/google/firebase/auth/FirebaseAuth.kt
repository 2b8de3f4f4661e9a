// Stand-in for the sign-in service's auth client: nobody is signed in until a caller signs a user in.
package com.google.firebase.auth

import app.auth.TokenResult
import app.authimpl.AuthUserImpl
import app.core.App
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class FirebaseAuth private constructor() {
    var currentUser: AuthUserImpl? = null
        private set
    private var token: TokenResult? = null

    fun signIn(user: AuthUserImpl) {
        currentUser = user
        token = null
    }

    /** The user's ID token, a new one when [forceRefresh] is set or none was made yet. */
    fun i(user: AuthUserImpl, forceRefresh: Boolean): Task<TokenResult> {
        val source = TaskCompletionSource<TokenResult>()
        if (user !== currentUser) {
            source.setException(IllegalStateException("User is not signed in"))
        } else {
            if (forceRefresh || token == null) {
                // The token is a random UUID made locally with a fixed one-hour expiry, unlike
                // Firebase Auth, which gets a signed ID token from its server.
                token = TokenResult(UUID.randomUUID().toString(), System.currentTimeMillis() + 3_600_000)
            }
            source.setResult(token)
        }
        return source.task
    }

    companion object {
        private val instances = ConcurrentHashMap<String, FirebaseAuth>()

        @JvmStatic
        fun getInstance(app: App): FirebaseAuth = instances.getOrPut(app.name) { FirebaseAuth() }
    }
}
