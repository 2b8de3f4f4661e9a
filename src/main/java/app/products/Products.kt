/*
 * A product with an id, and an item that pairs it with an optional price.
 */
package app.products

class Product(private val id: String) {
    fun id() = id
}

class ProductItem(private val product: Product, val price: String?) {
    fun product() = product
}
