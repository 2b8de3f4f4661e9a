// Stand-in for the constraint solver's shrunk row and variable.
package w

class e_2

class g_2 {
    // Strengths of the variable, one per level.
    val h = FloatArray(9)
}
