/*
 * Holds a product's color as a hex string with a default.
 */
package tv.vhx.api.models

data class ProductEmbedded(
        var color: String = "#00000000"
)
