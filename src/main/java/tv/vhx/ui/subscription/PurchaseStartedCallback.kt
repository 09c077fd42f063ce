package tv.vhx.ui.subscription

import tv.vhx.inapp.PurchaseData

/**
 * A Google Play purchase went through: the account is created on the server with it.
 */
class PurchaseStartedCallback internal constructor(private val statusHandler: SubscriptionStatusHandler) : (PurchaseData) -> Unit {

    override fun invoke(purchaseData: PurchaseData) {
        val validUserHandler = statusHandler.validUserHandler
        val step = validUserHandler.userValidityHandler.optionHandler.step
        step.subscriptionManager.purchase(validUserHandler.user, purchaseData) { result -> step.onPurchaseFinished(result) }
    }
}
