/*
 * Wraps a bound billing service to list subscription products, read the user's current
 * subscriptions and start a subscription purchase. Blocking service calls run on new background
 * threads, and every result goes back to the caller on the main thread as a RequestResult through
 * runOnUiThread. A purchase is split in two: buy stores the caller's callback and launches the
 * store screen, and the hosting activity must forward its result to onActivityResult, which
 * delivers the outcome and clears the callback. While that callback is stored, any further buy
 * fails at once.
 */
package tv.vhx.inapp

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.android.vending.billing.IInAppBillingService
import java.util.HashSet
import java.util.Locale
import java.util.UUID
import org.json.JSONObject
import tv.vhx.extension.flattenMap
import tv.vhx.util.Branded

/**
 * inAppList holds the product ids sent with every subscription details query.
 */
class InAppManager(
    private val appPackage: String,
    private val service: IInAppBillingService,
    inAppList: List<String>
) {
    /**
     * Passing the list through a HashSet drops duplicate ids but loses their order; the ArrayList
     * copy is needed because Bundle.putStringArrayList only accepts an ArrayList.
     */
    private val inAppList = ArrayList<String>(HashSet<String>(inAppList))

    /**
     * Carries either a value or the exception that stopped the request, so each callback takes a
     * single argument for both outcomes.
     */
    sealed class RequestResult<T> {
        class Completed<T>(val value: T) : RequestResult<T>()
        class Failed<T>(val error: Exception) : RequestResult<T>()
    }

    /**
     * A non-null value means a purchase flow has started and is still waiting for its result; it
     * is cleared by onActivityResult or by a failure inside buy.
     */
    var currentBuyRequestCallback: ((RequestResult<PurchaseData?>) -> Unit)? = null

    fun runOnUiThread(function: () -> Unit): Boolean {
        val handler = Handler(Looper.getMainLooper())

        // Handler.post returns false if the main looper is exiting, in which case the function
        // never runs.
        return handler.post { function() }
    }

    /**
     * Asks the service for details of every id in inAppList, using API version 3 and the "subs"
     * item type.
     */
    fun requestSubscriptions(callback: ((RequestResult<List<Subscription>>) -> Unit)? = null) {
        Thread {
            val bundle = Bundle()
            bundle.putStringArrayList("ITEM_ID_LIST", inAppList)
            try {
                val skuDetails = service.getSkuDetails(3, appPackage, "subs", bundle)
                val responseCode = skuDetails.getInt("RESPONSE_CODE")
                // Response code 0 is success; any other code is reported as a Failed result that
                // carries the code.
                if (responseCode == 0) {
                    val responseList = skuDetails.getStringArrayList("DETAILS_LIST")
                    val subscriptions = responseList?.flattenMap { Subscription.fromJson(JSONObject(it)) } ?: emptyList()

                    // Trial lengths are stored in Branded before the callback is posted, so code
                    // that runs in the callback already sees the new values. Ids missing from the
                    // response leave the stored values unchanged.
                    subscriptions.firstOrNull { it.id == Branded.monthlySubscriptionId }?.let {
                        Branded.svodMonthlyFreeTrialLength = it.trialPeriod
                    }
                    subscriptions.firstOrNull { it.id == Branded.yearlySubscriptionId }?.let {
                        Branded.svodYearlyFreeTrialLength = it.trialPeriod
                    }

                    runOnUiThread {
                        callback?.invoke(RequestResult.Completed(subscriptions))
                    }
                } else {
                    runOnUiThread {
                        callback?.invoke(
                            RequestResult.Failed(
                                Exception(
                                    String.format(
                                        Locale.US,
                                        "Failed with response code: %d",
                                        responseCode
                                    )
                                )
                            )
                        )
                    }
                }
            } catch (e: Exception) {
                runOnUiThread {
                    callback?.invoke(RequestResult.Failed(e))
                }
            }
        }.start()
    }

    /**
     * Lists the user's owned subscriptions; the null argument is the continuation token, so only
     * the first page is read.
     */
    fun requestPurchases(callback: ((RequestResult<List<PurchaseData>>) -> Unit)? = null) {
        Thread {
            try {
                val response = service.getPurchases(3, appPackage, "subs", null)
                val responseCode = response.getInt("RESPONSE_CODE")

                if (responseCode == 0) {
                    // Each purchase data string is mapped to a PurchaseData through flattenMap.
                    response.getStringArrayList("INAPP_PURCHASE_DATA_LIST")?.let {
                        val purchasedItems = it.flattenMap(PurchaseData)
                        runOnUiThread { callback?.invoke(RequestResult.Completed(purchasedItems)) }
                    }
                } else {
                    runOnUiThread {
                        callback?.invoke(
                            RequestResult.Failed(
                                error = Exception(
                                    String.format(
                                        "Failed with response code: %d",
                                        responseCode
                                    )
                                )
                            )
                        )
                    }
                }
            } catch (e: Exception) {
                runOnUiThread { callback?.invoke(RequestResult.Failed(e)) }
            }
        }.start()
    }

    fun buy(targetActivity: Activity, itemId: String, callback: ((RequestResult<PurchaseData?>) -> Unit)? = null) {
        // The rejection is delivered on the calling thread, not posted, and the pending callback
        // is left in place.
        if (currentBuyRequestCallback != null) {
            callback?.invoke(RequestResult.Failed(Exception("There is a buy request pending")))
            return
        }

        // The callback is stored before the thread starts, so a second buy made straight away is
        // rejected.
        currentBuyRequestCallback = callback

        Thread {
            try {
                // A new random developer payload is generated for every purchase request.
                val developerPayload = UUID.randomUUID().toString()
                val buyIntentBundle =
                    service.getBuyIntent(3, appPackage, itemId, "subs", developerPayload)
                val pendingIntent: PendingIntent? =
                    buyIntentBundle.getParcelable<PendingIntent>("BUY_INTENT")
                if (pendingIntent != null) {
                    // Request code 1001 must match the check in onActivityResult. On this path the
                    // callback stays stored until that result arrives.
                    targetActivity.startIntentSenderForResult(
                        pendingIntent.intentSender,
                        1001,
                        Intent(),
                        0,
                        0,
                        0
                    )
                } else {
                    // Taken before it is cleared: the posted runnable runs later on the main thread.
                    val failedCallback = currentBuyRequestCallback
                    runOnUiThread {
                        failedCallback?.invoke((RequestResult.Failed(Exception("An error occurred"))))
                    }
                    currentBuyRequestCallback = null
                }
            } catch (e: Exception) {
                val failedCallback = currentBuyRequestCallback
                runOnUiThread { failedCallback?.invoke(RequestResult.Failed(e)) }
                currentBuyRequestCallback = null
            }
        }.start()
    }

    /**
     * Handles only request code 1001. Results that arrive when no callback is stored are ignored.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1001) {
            currentBuyRequestCallback?.let { callback ->
                try {
                    when (resultCode) {
                        Activity.RESULT_OK -> {
                            // A null PurchaseData, for example when the intent lacks the extra,
                            // becomes a Failed result.
                            val purchase = PurchaseData(data?.getStringExtra("INAPP_PURCHASE_DATA"))
                            if (purchase != null) callback.invoke(RequestResult.Completed(purchase))
                            else callback.invoke(RequestResult.Failed(Exception("No purchase data")))
                        }
                        Activity.RESULT_CANCELED -> {
                            // Completed without a purchase: the user cancelled.
                            callback.invoke(RequestResult.Completed(null))
                        }
                        else -> {
                            callback.invoke(RequestResult.Failed(Exception("An unknown error occurred")))
                        }
                    }
                } catch (e: Exception) {
                    currentBuyRequestCallback?.invoke(RequestResult.Failed(e))
                }
                // Cleared after every outcome, including an exception, so the next buy is
                // accepted.
                currentBuyRequestCallback = null
            }
        }
    }
}
