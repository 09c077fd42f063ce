/*
 * Runs an in-app subscription purchase for a subscription step and reacts to the payment listener
 * callbacks. buy stores the subscription id and completion callback, shows loading, and registers
 * this object as the listener with the step's subscription manager. On success, the step is asked
 * for its available subscriptions, and the inner handler sends analytics events and then invokes
 * the stored callback. On cancel, loading is hidden. On failure, loading is hidden and a dialog
 * offers a retry that calls buy again with the stored values.
 */
package tv.vhx.ui.subscription.utils

import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import tv.vhx.R
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.inapp.PaymentListener
import tv.vhx.inapp.PurchaseData
import tv.vhx.inapp.Subscription
import tv.vhx.ui.subscription.AbstractStepView
import tv.vhx.ui.subscription.SubscriptionStep

class SubscriptionStepPaymentManager(subscriptionStep: SubscriptionStep<out AbstractStepView>) : PaymentListener {

    /**
     * Casts away the out-projection so members typed by the view parameter can be used; because of
     * generic erasure the cast is not checked at runtime.
     */
    private val subscriptionStep: SubscriptionStep<AbstractStepView> = subscriptionStep as SubscriptionStep<AbstractStepView>
    private var onCompleteCallback: ((PurchaseData) -> Unit)? = null
    private var subscriptionId: String? = null

    fun buy(subscriptionId: String, onCompleteCallback: ((PurchaseData) -> Unit)?) {
        // Stored before the purchase starts so the retry button and the success handler, which run
        // later, read them; each new call to buy replaces both.
        this.subscriptionId = subscriptionId
        this.onCompleteCallback = onCompleteCallback
        subscriptionStep.view?.showLoading()
        subscriptionStep.subscriptionManager.buy(subscriptionId, this)
    }

    override fun paymentSuccessful(purchaseData: PurchaseData) {
        // The stored callback is not called here; it runs only once the step delivers its
        // subscription list to the handler.
        subscriptionStep.onSubscriptionsAvailable(PaymentSuccessfulHandler(purchaseData))
    }

    override fun paymentCanceled() {
        subscriptionStep.view?.hideLoading()
    }

    override fun paymentFailed() {
        subscriptionStep.view?.hideLoading()
        AlertDialog.Builder(subscriptionStep.context)
                .setMessage(R.string.subscription_purchase_fail)
                .setPositiveButton(R.string.retry, object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        // The property is copied into a local so it can be smart-cast to non-null;
                        // if buy never ran, the retry does nothing.
                        val subscriptionId = subscriptionId
                        if (subscriptionId != null)
                            this@SubscriptionStepPaymentManager.buy(subscriptionId, onCompleteCallback)
                    }
                })
                .setCancelable(true)
                .setNegativeButton(android.R.string.cancel, null)
                .show()
    }

    inner class PaymentSuccessfulHandler(private val purchaseData: PurchaseData) : (List<Subscription>?) -> Unit {

        override fun invoke(subscriptions: List<Subscription>?) {
            AnalyticsClient.sendEvent(AnalyticsClient.Event.CONVERSION)
            // Matches on the id from the latest call to buy. A null list or no match skips only
            // the Facebook event.
            val subscription = subscriptions?.firstOrNull { it.id == subscriptionId }
            if (subscription != null)
                AnalyticsClient.sendFacebookPurchaseEvent(subscription)

            // The callback may be null; in that case the flow ends after the analytics events.
            onCompleteCallback?.invoke(purchaseData)
        }
    }
}
