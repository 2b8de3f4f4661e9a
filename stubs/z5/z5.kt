// Stand-in for the ads plugin's shrunk holder of its instance manager.
package z5

class t_2(val b: Any)
