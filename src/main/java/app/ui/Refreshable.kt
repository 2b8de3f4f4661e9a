/*
 * Declares the single refresh call that ScreenHolder's target takes.
 */
package app.ui

interface Refreshable {
    fun refresh()
}
