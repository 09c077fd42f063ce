/*
 * Gson model of a customer returned by the API; the product list embedded in it is what
 * hasSubscriptionFor checks.
 */
package tv.vhx.api.models

import com.google.gson.annotations.SerializedName

/**
 * A customer with the products it is subscribed to (in "_embedded.products").
 */
data class Customer(
        @SerializedName("id") var id: Long = 0,
        @SerializedName("name") var name: String? = null,
        @SerializedName("email") var email: String? = null,
        @SerializedName("thumbnail") var thumbnail: Thumbnail? = null,
        @SerializedName("location") var location: CustomerLocation? = null,
        @SerializedName("_links") var links: CustomerLinks? = null,
        @SerializedName("_embedded") var embedded: CustomerEmbedded? = null
) {
    /**
     * True only when the embedded products exist and one of them has this id; a missing embedded
     * block or product list makes any yield null, which == true turns into false.
     */
    fun hasSubscriptionFor(productId: Long): Boolean = embedded?.products?.any { it.id == productId } == true
}
