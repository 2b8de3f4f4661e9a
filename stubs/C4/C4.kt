// Stand-in for the consent library's shrunk form-loaded listener and consent form.
package C4

interface k {
    fun onConsentFormLoadSuccess(consentForm: d_2)
}

class d_2
