/*
 * Stand-in for the Google Play billing service (in-app billing version 3) that the app binds to with
 * the action com.android.vending.billing.InAppBillingService.BIND. It answers as a store account
 * with no way to pay: the subscription SKUs of its catalogue with their details, no purchases, and
 * buy requests that fail (BILLING_UNAVAILABLE). Only test code may let buy requests open the store's
 * purchase screen (offerPurchaseScreen), whose answer (a user's cancel, say) the test then hands to
 * the app's onActivityResult as the store would.
 */
package com.android.vending.billing

import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

class BillingStandInService : Service() {

    companion object {
        const val BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND"
        const val STORE_PACKAGE = "com.android.vending"

        /** The subscription SKUs set up for the app (res/values: branded_monthly_subscription_id, branded_yearly_subscription_id). */
        const val MONTHLY_SKU = "examplechannel.monthly"
        const val YEARLY_SKU = "examplechannel.yearly"

        private const val SUBS = "subs"
        private const val OK = 0
        private const val BILLING_UNAVAILABLE = 3
        private const val ITEM_UNAVAILABLE = 4
        private const val DEVELOPER_ERROR = 5
        private const val ITEM_ALREADY_OWNED = 7
    }

    /** SKU id to the details the store shows for it. */
    private val catalogue = linkedMapOf(
        MONTHLY_SKU to sku(MONTHLY_SKU, "Monthly", "Watch everything, billed monthly", 4_990_000, "P1M", "P7D"),
        YEARLY_SKU to sku(YEARLY_SKU, "Yearly", "Watch everything, billed yearly", 49_990_000, "P1Y", "")
    )

    /** Set by test code only: buy requests get the store's purchase screen instead of a refusal. */
    @Volatile
    private var purchaseScreen = false

    /** What the store account owns, as INAPP_PURCHASE_DATA JSON. */
    private val purchases = CopyOnWriteArrayList<JSONObject>()

    private fun sku(id: String, title: String, description: String, micros: Long, period: String, trial: String) =
        JSONObject()
            .put("productId", id)
            .put("type", SUBS)
            .put("title", title)
            .put("description", description)
            .put("price", String.format(java.util.Locale.US, "$%.2f", micros / 1_000_000.0))
            .put("price_amount_micros", micros)
            .put("price_currency_code", "USD")
            .put("subscriptionPeriod", period)
            .put("freeTrialPeriod", trial)

    private fun response(code: Int) = Bundle().apply { putInt("RESPONSE_CODE", code) }

    private val binder = object : IInAppBillingService.Stub() {

        override fun getSkuDetails(apiVersion: Int, packageName: String?, type: String?, skusBundle: Bundle?): Bundle {
            if (apiVersion < 3) return response(BILLING_UNAVAILABLE)
            val ids = skusBundle?.getStringArrayList("ITEM_ID_LIST") ?: return response(DEVELOPER_ERROR)
            val details = ids.mapNotNull { id -> catalogue[id]?.takeIf { type == SUBS }?.toString() }
            return response(OK).apply { putStringArrayList("DETAILS_LIST", ArrayList(details)) }
        }

        override fun getPurchases(apiVersion: Int, packageName: String?, type: String?, continuationToken: String?): Bundle {
            if (apiVersion < 3) return response(BILLING_UNAVAILABLE)
            val owned = purchases.filter { type == SUBS && it.getString("packageName") == packageName }
            return response(OK).apply {
                putStringArrayList("INAPP_PURCHASE_ITEM_LIST", ArrayList(owned.map { it.getString("productId") }))
                putStringArrayList("INAPP_PURCHASE_DATA_LIST", ArrayList(owned.map { it.toString() }))
            }
        }

        override fun getBuyIntent(apiVersion: Int, packageName: String?, sku: String?, type: String?, developerPayload: String?): Bundle =
            when {
                apiVersion < 3 -> response(BILLING_UNAVAILABLE)
                type != SUBS || catalogue[sku] == null -> response(ITEM_UNAVAILABLE)
                purchases.any { it.getString("productId") == sku && it.getString("packageName") == packageName } -> response(ITEM_ALREADY_OWNED)
                // The account has no way to pay, so no purchase screen is offered.
                !purchaseScreen -> response(BILLING_UNAVAILABLE)
                else -> response(OK).apply {
                    putParcelable("BUY_INTENT", PendingIntent.getActivity(this@BillingStandInService, 0,
                        Intent(BIND_ACTION).setPackage(STORE_PACKAGE).putExtra("sku", sku), PendingIntent.FLAG_IMMUTABLE))
                }
            }
    }

    override fun onBind(intent: Intent?): IBinder = binder

    /** Test code only: buy requests from now on open the store's purchase screen. */
    fun offerPurchaseScreen() {
        purchaseScreen = true
    }
}
