/*
 * Wraps the list of products embedded with a customer.
 */
package tv.vhx.api.models

data class CustomerEmbedded(
    val products: List<Product>
)
