// Stand-in for the shrunk Kotlin NoWhenBranchMatchedException.
package D5

class l_2 : RuntimeException()
