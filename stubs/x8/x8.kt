// Stand-in for the sign-in plugin's shrunk channel types: error codes, error and credential results.
package x8

enum class f {
    CANCELED, INTERRUPTED, PROVIDER_CONFIGURATION_ISSUE, UNSUPPORTED, NO_CREDENTIAL, UNKNOWN,
    UNEXPECTED_CREDENTIAL_TYPE,
}

class e_2(val code: f, message: String?, val details: Any?) : Exception(message)

class j_2(val a: u_2)

data class u_2(
    val displayName: String?,
    val familyName: String?,
    val givenName: String?,
    val id: String,
    val idToken: String,
    val profilePictureUri: String?,
)
