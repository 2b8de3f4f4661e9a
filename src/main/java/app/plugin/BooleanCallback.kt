/*
 * Declares the single callback that receives a call's boolean answer.
 */
package app.plugin

/** Handed in by the caller; gets the answer of a call. */
interface BooleanCallback {
    fun reply(value: Boolean)
}
