/*
 * Builds request bodies for creating or restoring a customer. The constructor is private, so each
 * instance comes from one of the three companion factories, and toJsonFormat writes it with a new
 * Gson.
 */
package tv.vhx.api.models.subscription

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * Body of POST /customers (new account, with or without a Play purchase) and of
 * POST /customers/find_by_billing (restore).
 */
class SubscriptionPurchase private constructor(
        @SerializedName("name") val name: String? = null,
        @SerializedName("email") val email: String? = null,
        @SerializedName("password") val password: String? = null,
        @SerializedName("marketing_opt_in") val marketingOptIn: Boolean? = null,
        @SerializedName("billing") val billing: SubscriptionBilling? = null
) {
    /**
     * Not a constructor field: a caller sets it after a factory call, and it must be set before
     * toJsonFormat to appear in the body.
     */
    @SerializedName("product")
    var productURI: String? = null

    fun toJsonFormat(): String = Gson().toJson(this)

    companion object {
        fun forPurchasing(user: SubscriptionUser, billing: SubscriptionBilling) =
                SubscriptionPurchase(user.name, user.email, user.password, user.marketingOptIn, billing)

        fun forFreeAccount(user: SubscriptionUser) =
                SubscriptionPurchase(user.name, user.email, user.password, user.marketingOptIn)

        // Only billing is set here, and a default Gson leaves the null fields out of the JSON.
        fun forRestoring(billing: SubscriptionBilling) = SubscriptionPurchase(billing = billing)
    }
}
