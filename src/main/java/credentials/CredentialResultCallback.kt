/*
 * Turns the results of a credential request into callback calls. onResult accepts only a Google ID
 * token credential. It reads that credential's bundle, requires a non-empty id and idToken, and
 * invokes the callback with a wrapped x8.j_2. Any other credential type, and any error passed to
 * `a`, is mapped to an x8.f code and handed with the callback to S0_2.c. onConsentFormLoadSuccess
 * records the form in the owner's map and then forwards it. The constructors set kind, owner and
 * callback, and each method casts callback to the type it needs, so a callback of the wrong type
 * fails with ClassCastException.
 */
package credentials

import C4.k

import E8.D_2

import V.h_2

import android.net.Uri
import android.os.Build
import android.os.Bundle

import t8.S0_2

import x8.u_2

import z5.t_2

import U.c_2

class CredentialResultCallback : k, c_2<U.k, V.d_2> {
    // Selects the role of this instance; 0 makes toString list the variable's strengths.
    val kind: Int
    var owner: Any? = null
    var callback: Any? = null

    /**
     * Sets kind 2 and leaves owner and callback null until assigned.
     */
    constructor() {
        kind = 2
    }

    /**
     * Picks the error code from the exception's subtype and keeps its message, so a V.b_2 becomes
     * CANCELED and any unlisted subtype becomes UNKNOWN.
     */
    override fun a(e: V.d_2) {
        val errorCode = when (e) {
            is V.b_2 -> x8.f.CANCELED
            is V.e_2 -> x8.f.INTERRUPTED
            is V.f -> x8.f.PROVIDER_CONFIGURATION_ISSUE
            is V.g_2 -> x8.f.UNSUPPORTED
            is h_2 -> x8.f.NO_CREDENTIAL
            else -> x8.f.UNKNOWN
        }

        S0_2.c(
            callback as D_2,
            x8.e_2(
                errorCode,
                e.message,
                null,
            )
        )
    }

    /**
     * The map is keyed by hashCode, so a second form with an equal hashCode replaces the first;
     * storing happens before the callback so the form is already in the map when the callback
     * runs.
     */
    override fun onConsentFormLoadSuccess(consentForm: C4.d_2) {
        ((owner as t_2).b as w8.c_2).d.put(consentForm.hashCode(), consentForm)
        (callback as j8.h_2).c(consentForm)
    }

    override fun onResult(result: U.k) {
        val resultCallback = callback as D_2
        val credential = result.a
        // Only this exact type string is accepted; any other credential falls through to the
        // UNEXPECTED_CREDENTIAL_TYPE report, with the credential's toString in the message.
        if (credential is U.h_2 &&
            credential.a == "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL"
        ) {
            val data = credential.b
            val id: String?
            val idToken: String?
            val displayName: String?
            val familyName: String?
            val givenName: String?
            val profilePictureUri: Uri?
            // Reads and validates the credential data; any failure is wrapped in A4.e_2.
            try {
                id = data.getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID")
                idToken = data.getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN")
                displayName = data.getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_DISPLAY_NAME")
                familyName = data.getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_FAMILY_NAME")
                givenName = data.getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_GIVEN_NAME")
                // On Android 13 (TIRAMISU) and later the picture comes from A4.c_2.o; older
                // versions use the untyped getParcelable lookup by key.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    profilePictureUri = A4.c_2.o(data) as Uri?
                } else {
                    profilePictureUri = data.getParcelable<Uri>(
                        "com.google.android.libraries.identity.googleid.BUNDLE_KEY_PROFILE_PICTURE_URI"
                    )
                }
                val phoneNumber = data.getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_PHONE_NUMBER")
                // A missing id or idToken throws NullPointerException here, which the catch below
                // wraps like any other failure.
                id!!
                idToken!!
                val bundle = Bundle()
                bundle.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID", id)
                bundle.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN", idToken)
                bundle.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_DISPLAY_NAME", displayName)
                bundle.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_FAMILY_NAME", familyName)
                bundle.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_GIVEN_NAME", givenName)
                bundle.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_PHONE_NUMBER", phoneNumber)
                bundle.putParcelable(
                    "com.google.android.libraries.identity.googleid.BUNDLE_KEY_PROFILE_PICTURE_URI",
                    profilePictureUri,
                )
                // An empty string has length 0, so an id of "" throws here; the wrapped exception
                // leaves onResult and the callback is never invoked.
                if (id.length <= 0) {
                    throw IllegalArgumentException("id should not be empty")
                }
                if (idToken.length <= 0) {
                    throw IllegalArgumentException("idToken should not be empty")
                }
            } catch (e: Exception) {
                throw A4.e_2(e)
            }
            // The Uri is passed as its string form, or null if no picture was present.
            val credentialResult = x8.j_2(
                u_2(
                    displayName,
                    familyName,
                    givenName,
                    id,
                    idToken,
                    profilePictureUri?.toString(),
                )
            )

            resultCallback.invoke(H8.j_2(credentialResult))
            // Returning here keeps the failure report below from also reaching the callback.
            return
        }
        S0_2.c(
            resultCallback,
            x8.e_2(
                x8.f.UNEXPECTED_CREDENTIAL_TYPE,
                "Unexpected credential type: $credential",
                null,
            )
        )
    }

    /**
     * For kind 0 it prints the first nine entries of h between brackets and then the object
     * itself; a null callback gives "[ ] null".
     */
    override fun toString(): String {
        when (kind) {
            0 -> {
                val variable = callback as w.g_2?
                var s = "[ "
                if (variable != null) {
                    // Indexes 0 through 8, so h must hold at least nine entries.
                    for (i in 0 until 9) {
                        s = s + variable.h[i] + " "
                    }
                }
                return s + "] " + variable
            }
            else -> return super.toString()
        }
    }

    constructor(kind: Int, owner: Any?, callback: Any?) {
        this.kind = kind
        this.owner = owner
        this.callback = callback
    }

    /**
     * Sets kind 4 and takes the callback from source.k and the owner from source.j.
     */
    constructor(source: q6.a_2) {
        kind = 4
        callback = source.k
        owner = source.j
    }

    /**
     * Sets kind 0 with the row as owner; callback stays null.
     */
    constructor(row: w.e_2) {
        kind = 0
        owner = row
    }
}
