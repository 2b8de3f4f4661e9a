// Stand-in for the purchases SDK's shrunk web purchase redemption.
package B0

data class a_2(val redemptionToken: String)
