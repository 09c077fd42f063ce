package tv.vhx.inapp

import org.json.JSONObject

/**
 * One Google Play purchase, parsed from its INAPP_PURCHASE_DATA JSON.
 */
data class PurchaseData(
    val packageName: String,
    val productId: String,
    val purchaseToken: String,
    val autoRenewing: Boolean
) {
    /**
     * Parses one INAPP_PURCHASE_DATA string; null for null or unreadable JSON.
     */
    companion object : (String?) -> PurchaseData? {
        override fun invoke(json: String?): PurchaseData? = try {
            json?.let { JSONObject(it) }?.let {
                PurchaseData(
                    packageName = it.getString("packageName"),
                    productId = it.getString("productId"),
                    purchaseToken = it.getString("purchaseToken"),
                    autoRenewing = it.optBoolean("autoRenewing")
                )
            }
        } catch (e: org.json.JSONException) {
            null
        }
    }
}
