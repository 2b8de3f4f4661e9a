/*
 * Auth plumbing: the arguments name an app, and currentUser looks that app up in the registry and
 * asks the auth instance for its user. Results go to a handler.
 */
package app.plugin

import app.authimpl.AuthUserImpl
import app.core.AppRegistry
import com.google.firebase.auth.FirebaseAuth

/** Arguments of an auth call: the app it is for. */
class AuthArgs(val appName: String)

object AuthUsers {
    fun currentUser(args: AuthArgs): AuthUserImpl? =
        FirebaseAuth.getInstance(AppRegistry.get(args.appName)).currentUser
}

/** The caller's side that receives an auth call's result. */
interface AuthResultHandler {
    fun success(result: Map<String, Any?>)

    fun error(error: Exception)
}
