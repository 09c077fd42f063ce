package tv.vhx.api.models.subscription

import com.google.gson.annotations.SerializedName

/**
 * A Google Play purchase as the API takes it.
 */
data class SubscriptionBilling(
        @SerializedName("package_name") val packageName: String,
        @SerializedName("product_id") val productId: String,
        @SerializedName("purchase_token") val purchaseToken: String
)
