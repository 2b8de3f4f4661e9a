/*
 * Holds a response's id with the receipts it carries.
 */
package responses

class ReceiptResponse(val id: String, val receipts: List<Any?>)
