// Stand-in for the purchases SDK's shrunk types; a redemption link is <scheme>://redeem_web_purchase?redemption_token=<token>.
package K6

import android.app.Activity
import android.content.Intent
import z7.r_2

enum class P0_2 { SUBS, INAPP, UNKNOWN }

data class M0_2(val revision: Int, val ruleId: String)

data class N0_2(val offeringIdentifier: String, val placementIdentifier: String?, val targeting: M0_2?)

// The listener of kind b that the orchestrator a hands to billing.
class n1_2(val a: Orchestrator, val b: Int)

class Billing {
    // Nothing is shown: billing only records the message types it was asked to show.
    val shown = mutableListOf<List<r_2>>()

    fun s(activity: Activity, types: List<r_2>, listener: n1_2) {
        shown.add(types)
    }
}

class Orchestrator {
    val c = Billing()
}

class d_2 {
    val a = Orchestrator()

    companion object {
        private val instance = d_2()

        fun a() = instance

        fun c(intent: Intent): B0.a_2? {
            val uri = intent.data ?: return null
            // Throws UnsupportedOperationException for an opaque URI such as mailto:x.
            val token = uri.getQueryParameter("redemption_token")
            if (intent.action != Intent.ACTION_VIEW || uri.host != "redeem_web_purchase" || token.isNullOrEmpty()) {
                return null
            }
            return B0.a_2(token)
        }
    }
}
