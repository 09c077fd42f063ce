/*
 * Wraps the Play in-app billing service, bound from the host activity, to list subscriptions, list
 * purchases and buy a subscription. Work asked for before the service connects is held back:
 * queued callbacks, a pending buy id and listener, or a pending activity result. startInAppService
 * then binds, and onServiceConnected builds an InAppManager and replays that work. Subscription
 * and purchase lookups each have a cache and an in-progress flag, so concurrent callers share one
 * request and are all notified. The host must forward onResume, onDestroy and onActivityResult.
 */
package tv.vhx.inapp

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder

import com.android.vending.billing.IInAppBillingService

import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.inapp.InAppManager.RequestResult

class GooglePlaySubscriptionHandler(private val targetActivity: Activity) : ServiceConnection {
    @Volatile
    private var startedInAppService = false
    @Volatile
    private var purchaseRequestInProgress = false
    @Volatile
    private var subscriptionRequestInProgress = false
    /**
     * Removes every match of the pattern, so a package such as "com.app.debug" becomes "com.app";
     * as a regex the dot matches any character.
     */
    private val appPackage = targetActivity.packageName.replace(Regex(".debug"), "")
    private var inAppManager: InAppManager? = null
    private var mService: IInAppBillingService? = null
    private var subscriptionsCache: List<Subscription>? = null
    /**
     * Callbacks waiting for the running or next subscription request; being a set, the same lambda
     * instance added twice is notified once.
     */
    private val subscriptionsRequestsStack = hashSetOf<(RequestResult<List<Subscription>>) -> Unit>()
    private val purchasesRequestsStack = hashSetOf<(RequestResult<List<PurchaseData>>) -> Unit>()
    private var purchasesCache: List<PurchaseData>? = null

    private var currentSubscriptionId: String? = null
    private var currentListener: PaymentListener? = null
    private var currentInAppActivityResult: InAppActivityResult? = null

    /**
     * Used for direct buys and for replayed activity results; a completed result with a null
     * purchase is treated as a cancellation. The pending id and listener are cleared afterwards so
     * the next buy is accepted.
     */
    private val buySubscriptionCallback: (RequestResult<PurchaseData?>) -> Unit = { result ->
        when (result) {
            is RequestResult.Completed -> {
                val purchase = result.value
                if (purchase != null) currentListener?.paymentSuccessful(purchase) else currentListener?.paymentCanceled()
            }
            is RequestResult.Failed -> currentListener?.paymentFailed()
        }
        currentSubscriptionId = null
        currentListener = null
    }

    fun onResume() {
        startInAppService()
    }

    fun onDestroy() {
        try {
            // unbindService throws if the service is not bound, so the error is only printed;
            // startedInAppService is not reset here.
            targetActivity.unbindService(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun startInAppService() {
        // Set after bindService whatever bindService returns, and cleared only in
        // onServiceDisconnected, so repeated calls bind once.
        if (!startedInAppService) {
            val serviceIntent = Intent("com.android.vending.billing.InAppBillingService.BIND")
            serviceIntent.setPackage("com.android.vending")
            targetActivity.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE)
            startedInAppService = true
        }
    }

    override fun onServiceDisconnected(name: ComponentName) {
        // Dropping the manager makes later calls queue their work and rebind through
        // startInAppService.
        mService = null
        inAppManager = null
        startedInAppService = false
    }

    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        val binder = IInAppBillingService.Stub.asInterface(service)
        inAppManager = InAppManager(appPackage, binder, getSkuList())
        mService = binder
        // Replay the work that was requested before the billing service was bound
        if (subscriptionsRequestsStack.isNotEmpty()) {
            // Called without a callback, so it only starts the fetch that answers the queued
            // callbacks.
            getSubscriptions()
        }
        if (purchasesRequestsStack.isNotEmpty()) {
            getPurchases()
        }
        // A pending activity result wins over a pending buy; the callback is set again because
        // this InAppManager instance is new.
        currentInAppActivityResult?.let {
            inAppManager?.currentBuyRequestCallback = buySubscriptionCallback
            inAppManager?.onActivityResult(it.requestCode, it.resultCode, it.data)
            currentInAppActivityResult = null
        } ?: run {
            // inAppManager is now set and currentListener is the same listener, so the guard in
            // buy lets the replay through.
            currentSubscriptionId?.let { subscriptionId ->
                currentListener?.let { buy(subscriptionId, it) }
            }
        }
    }

    /**
     * Blank ids are dropped; if yearly_id is empty the list holds only the monthly id.
     */
    private fun getSkuList(): List<String> {
        return listOf(
            targetActivity.getString(R.string.monthly_id),
            targetActivity.getString(R.string.yearly_id)
        ).filter {
            !it.isBlank()
        }
    }

    fun getSubscriptions(callback: ((RequestResult<List<Subscription>>) -> Unit)? = null) {
        // With no product ids configured the answer is an empty list, and nothing is bound.
        if (getSkuList().isEmpty()) {
            callback?.invoke(RequestResult.Completed(emptyList()))
            return
        }
        // The cache answers only callers with a callback; a null callback falls through and forces
        // a fresh request.
        subscriptionsCache?.let {
            if (callback != null) {
                callback.invoke(RequestResult.Completed(it))
                return
            }
        }
        // Queued before the manager check, so either a connect replay or the running request will
        // reach it.
        callback?.let { subscriptionsRequestsStack.add(it) }
        val manager = inAppManager
        if (manager != null) {
            // Only one request runs at a time; later callers just wait in the set.
            if (!subscriptionRequestInProgress) {
                subscriptionRequestInProgress = true
                manager.requestSubscriptions { purchases ->
                    when (purchases) {
                        is RequestResult.Completed -> {
                            this.subscriptionsCache = purchases.value
                            subscriptionsRequestsStack.forEach {
                                it.invoke(RequestResult.Completed(purchases.value))
                            }
                        }
                        is RequestResult.Failed -> {
                            subscriptionsRequestsStack.forEach {
                                it.invoke(RequestResult.Failed(purchases.error))
                            }
                        }
                    }
                    // Cleared after notifying; resetting the flag lets the next call refresh.
                    subscriptionsRequestsStack.clear()
                    subscriptionRequestInProgress = false
                }
            }
        } else {
            startInAppService()
        }
    }

    /**
     * The default is read from preferences on every call, not once.
     */
    fun getPurchases(acceptCanceled: Boolean = VHXApplication.preferences.acceptCanceled(), callback: ((RequestResult<List<PurchaseData>>) -> Unit)? = null) {
        purchasesCache?.let {
            val purchases = filterCanceledPurchases(acceptCanceled, it)
            if (callback != null) {
                callback.invoke(RequestResult.Completed(purchases))
                return
            }
        }
        callback?.let { purchasesRequestsStack.add(it) }
        val manager = inAppManager
        if (manager != null) {
            if (!purchaseRequestInProgress) {
                purchaseRequestInProgress = true
                manager.requestPurchases { requestedPurchases ->
                    when (requestedPurchases) {
                        is RequestResult.Completed -> {
                            this.purchasesCache = requestedPurchases.value
                            // The full list is cached and filtered per call, but every queued
                            // callback gets the filter of the call that started the request.
                            val purchases = filterCanceledPurchases(acceptCanceled, requestedPurchases.value)
                            purchasesRequestsStack.forEach {
                                it.invoke(RequestResult.Completed(purchases))
                            }
                        }
                        is RequestResult.Failed -> {
                            purchasesRequestsStack.forEach {
                                it.invoke(RequestResult.Failed(requestedPurchases.error))
                            }
                        }
                    }
                    purchasesRequestsStack.clear()
                    purchaseRequestInProgress = false
                }
            }
        } else {
            startInAppService()
        }
    }

    private fun filterCanceledPurchases(acceptCanceled: Boolean, purchases: List<PurchaseData>): List<PurchaseData> =
        if (!acceptCanceled) {
            // Keeps only auto-renewing purchases; of two purchases where one has autoRenewing
            // false, one is returned.
            purchases.filter { it.autoRenewing }
        } else {
            purchases
        }

    fun buy(subscriptionId: String, paymentListener: PaymentListener) {
        // Once connected, a different listener is refused while another purchase is pending; the
        // same listener passes. Before connecting, a new call overwrites the pending one.
        if (inAppManager != null && currentListener != null && paymentListener != currentListener) {
            paymentListener.paymentFailed()
            return
        }
        val manager = inAppManager
        if (manager != null) {
            currentListener = paymentListener
            manager.buy(targetActivity, subscriptionId, buySubscriptionCallback)
        } else {
            // Held for onServiceConnected to replay the buy.
            currentSubscriptionId = subscriptionId
            currentListener = paymentListener
            startInAppService()
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val manager = inAppManager
        if (manager != null) {
            manager.onActivityResult(requestCode, resultCode, data)
        } else {
            // Held until the service connects; only the latest result is kept.
            currentInAppActivityResult = InAppActivityResult(requestCode, resultCode, data)
            startInAppService()
        }
    }
}
