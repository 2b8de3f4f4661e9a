/*
 * A user record that holds only the name of its app.
 */
package app.authimpl

class AuthUserImpl(val appName: String)
