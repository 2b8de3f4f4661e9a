/*
 * Holds an error's numeric code, message and extra details as one value.
 */
package purchases.hybrid

data class ErrorContainer(
    val code: Int,
    val message: String,
    val info: Map<*, *>,
)
