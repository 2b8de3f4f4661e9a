package purchases.hybrid

/**
 * Thrown by parseProrationMode for a name that is no proration mode.
 */
class InvalidProrationModeException : Exception()
