/*
 * Chooses how a validated user's signup proceeds, based on their subscription status. Step and
 * view are reached back through the chain of handlers that began with ConfirmOptionHandler.
 * Branches are tried in order: an active account goes to SignIn, and a Google Play purchase is
 * either claimed or prompts restore. Otherwise a selected plan starts a billing purchase, or a
 * free account is created.
 */
package tv.vhx.ui.subscription

import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.subscription.SubscriptionManager
import tv.vhx.inapp.PurchaseData

class SubscriptionStatusHandler internal constructor(internal val validUserHandler: ValidUserHandler, private val hasGooglePlayPurchase: Boolean, private val purchases: MutableList<PurchaseData>?) : (SubscriptionManager.SubscriptionStatusResult) -> Unit {

    override fun invoke(subscriptionStatus: SubscriptionManager.SubscriptionStatusResult) {

        val step = validUserHandler.userValidityHandler.optionHandler.step
        val stepView = validUserHandler.userValidityHandler.optionHandler.stepView

        val subscriptionId = step.subscriptionId

        if (subscriptionStatus == SubscriptionManager.SubscriptionStatusResult.ACTIVE) {
            step.goNext(SubscriptionStep.SignIn(step.subscriptionManager, true, step))
            stepView.hideLoading()
        } else if (hasGooglePlayPurchase && step.forcePurchase) {
            // Prefer the purchase of the selected plan, otherwise fall back to the first one
            val purchase = purchases?.find { it.productId == subscriptionId } ?: purchases?.firstOrNull()

            // If purchases is null or empty, nothing is bought and loading stays shown.
            if (purchase != null) {
                step.subscriptionManager.purchase(validUserHandler.user, purchase,
                        { result -> step.onPurchaseFinished(result) })
            }
        } else if (hasGooglePlayPurchase) {
            // Without forcePurchase, an existing Google Play purchase leads to the restore prompt
            // rather than a purchase.
            step.promptRedirectToRestore()
            stepView.hideLoading()
        } else if (subscriptionId != null) {
            AnalyticsClient.sendEvent(AnalyticsClient.Event.PURCHASE_STARTED, subscriptionId = subscriptionId)
            // The purchase outcome comes back through PurchaseStartedCallback, which holds this
            // handler.
            step.paymentManager.buy(subscriptionId, PurchaseStartedCallback(this))
        } else {
            step.subscriptionManager.createFreeAccount(validUserHandler.user,
                    { result -> step.onPurchaseFinished(result) })
        }
    }
}
