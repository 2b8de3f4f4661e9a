// Stand-in for the store's billing client connection: it connects to nothing and owns nothing.
package app.billing

open class BillingConnection {
    /**
     * Only start sets it, and only to true; subclasses can read it but can't write it.
     */
    var started = false
        private set

    open fun start() {
        started = true
    }
}
