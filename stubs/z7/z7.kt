// Stand-in for the purchases SDK's shrunk proration modes and in-app message types.
package z7

// Without proration, with time proration, charge full price, charge prorated price, deferred.
enum class I { b, c, d, e, f }

enum class r_2 { BILLING_ISSUES }
