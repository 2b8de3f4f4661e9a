// Stand-in for the purchases SDK's shrunk redemption result kinds.
package y7

interface h_2

class g_2 : h_2

class d_2 : h_2

class e_2 : h_2

// b: the purchase belongs to another user; a: the token is invalid.
enum class f : h_2 { a, b }
