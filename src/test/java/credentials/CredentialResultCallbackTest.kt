/*
 * Tests CredentialResultCallback as built for different uses, each picked by the leading number
 * and the collaborator passed in. One use turns credential exceptions into coded errors and parses
 * ID-token credentials from a Bundle. Another stores a loaded consent form in a manager and hands
 * it on. A third, built around a float holder, prints its values in toString. Results are wrapped
 * in H8.j_2 and collected in a list, so lastError unwraps the latest one.
 */
package credentials

import android.net.Uri
import android.os.Bundle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import x8.f

@RunWith(RobolectricTestRunner::class)
class CredentialResultCallbackTest {
    private val results = mutableListOf<H8.j_2>()
    /**
     * Each result the callback produces is appended to results.
     */
    private val callback = CredentialResultCallback(2, null, E8.D_2 { results.add(it) })
    private val key = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_"
    private val type = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL"

    private fun lastError() = results.last().a as x8.e_2

    @Test
    fun mapsExceptionsToCodes() {
        val cases = listOf(
            V.b_2("m") to f.CANCELED, V.e_2("m") to f.INTERRUPTED, V.f("m") to f.PROVIDER_CONFIGURATION_ISSUE,
            V.g_2("m") to f.UNSUPPORTED, V.h_2("m") to f.NO_CREDENTIAL, V.d_2("m") to f.UNKNOWN,
        )
        // Each exception class maps to its own code, and the exception's message is carried over
        // unchanged.
        for ((e, code) in cases) {
            callback.a(e)
            assertEquals(code, lastError().code)
            assertEquals("m", lastError().message)
        }
    }

    @Test
    fun storesAndHandsOnLoadedConsentForm() {
        val manager = w8.c_2()
        val forms = mutableListOf<C4.d_2>()
        val form = C4.d_2()
        // The loaded form is stored in the manager's d map under its hashCode and then passed to
        // the listener.
        CredentialResultCallback(1, z5.t_2(manager), j8.h_2 { forms.add(it) }).onConsentFormLoadSuccess(form)
        assertSame(form, manager.d[form.hashCode()])
        assertEquals(listOf(form), forms)
    }

    /**
     * Builds a credential of the ID-token type from bundle values under the shared key prefix.
     * Only the id and the token vary between tests.
     */
    private fun credential(id: String?, token: String?) = U.k(U.h_2(type, Bundle().apply {
        putString(key + "ID", id)
        putString(key + "ID_TOKEN", token)
        putString(key + "DISPLAY_NAME", "Ann Lee")
        putString(key + "FAMILY_NAME", "Lee")
        putString(key + "GIVEN_NAME", "Ann")
        putParcelable(key + "PROFILE_PICTURE_URI", Uri.parse("https://pics/ann.png"))
    }))

    @Test
    fun parsesIdTokenCredential() {
        callback.onResult(credential("1", "tok"))
        // The parsed fields come out as display name, family name, given name, id, token and
        // picture URI as a string.
        assertEquals(
            x8.u_2("Ann Lee", "Lee", "Ann", "1", "tok", "https://pics/ann.png"),
            (results.single().a as x8.j_2).a,
        )
        // A null or empty id or token throws A4.e_2 out of onResult; no error result is produced.
        for ((id, token) in listOf(null to "tok", "" to "tok", "1" to null, "1" to "")) {
            assertThrows(A4.e_2::class.java) { callback.onResult(credential(id, token)) }
        }
        // Any other credential type gives an UNEXPECTED_CREDENTIAL_TYPE error.
        callback.onResult(U.k(U.h_2("password", Bundle())))
        assertEquals(f.UNEXPECTED_CREDENTIAL_TYPE, lastError().code)
    }

    @Test
    fun goalToStringListsStrengths() {
        val variable = w.g_2()
        // toString prints the nine values of h between brackets, followed by the holder's own
        // toString.
        for (i in 0 until 9) variable.h[i] = i.toFloat()
        assertEquals("[ 0.0 1.0 2.0 3.0 4.0 5.0 6.0 7.0 8.0 ] $variable", CredentialResultCallback(0, null, variable).toString())
        // Built from w.e_2 alone, the brackets are empty and the holder part prints as null.
        assertEquals("[ ] null", CredentialResultCallback(w.e_2()).toString())
    }
}
