/*
 * Carries a token, which may be null, and its expiration timestamp.
 */
package app.auth

class TokenResult(val token: String?, val expirationTimestamp: Long)
