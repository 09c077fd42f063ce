/*
 * Turns the result of a subscription restore request into the next move in the subscription flow.
 * The inner handler is invoked with a result and keeps the purchase that was restored. A completed
 * result branches on its purchase outcome to advance the step or show a message. A network error
 * shows the network error view.
 */
package tv.vhx.ui.subscription

import tv.vhx.R
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.subscription.SubscriptionManager
import tv.vhx.inapp.PurchaseData

/**
 * Holds the step whose view, context and manager the handler uses; the handler is an inner class,
 * so each instance is tied to one outer step.
 */
internal class RestoreSubscriptionHandler(private val step: SubscriptionStep<*>) {

    inner class RestoreSubscriptionResultHandler(private val purchaseData: PurchaseData) : (SubscriptionManager.Result<SubscriptionManager.PurchaseResult>) -> Unit {

        override fun invoke(result: SubscriptionManager.Result<SubscriptionManager.PurchaseResult>) {
            // Only a Completed result carries a PurchaseResult value; every other result goes to
            // the NetworkError check or straight to hiding the loading view.
            if (result is SubscriptionManager.Result.Completed)
                when (result.value) {
                    SubscriptionManager.PurchaseResult.SUCCESS -> {
                        AnalyticsClient.sendEvent(AnalyticsClient.Event.AUTHENTICATION)
                        step.goNext(SubscriptionStep.Success(step.subscriptionManager,
                                step.context.getString(R.string.subscription_ready_to_watch_and_manage),
                                step))
                    }
                    // When no subscription matches the restored purchase, the flow moves to
                    // account creation for the purchase's product id.
                    SubscriptionManager.PurchaseResult.NOT_FOUND ->
                        step.goNext(SubscriptionStep.NewAccount(step.subscriptionManager, purchaseData.productId, true, step))

                    SubscriptionManager.PurchaseResult.PAYMENT_REQUIRED ->
                        step.view?.showMessage(R.string.subscription_expired)

                    SubscriptionManager.PurchaseResult.UNKNOWN_ERROR ->
                        step.view?.showMessage(R.string.subscription_restore_fail)

                    else -> {
                    }
                }
            else if (result is SubscriptionManager.Result.NetworkError)
                step.view?.showNetworkError()

            // Runs after every branch, including unmatched outcomes, so the loading view is
            // cleared whatever the result.
            step.view?.hideLoading()
        }
    }
}
