package tv.vhx.ui.subscription

import tv.vhx.VHXApplication
import tv.vhx.api.models.subscription.SubscriptionUser
import tv.vhx.inapp.PurchaseData

/**
 * A new account chose a plan and has just signed in by its link: a Google Play purchase of that
 * plan (or any) is linked to the account; without one the plan is confirmed and bought.
 */
class PurchasesAvailableCallback internal constructor(private val checkHandler: AuthenticationCheckHandler) : (List<PurchaseData>?) -> Unit {

    override fun invoke(purchases: List<PurchaseData>?) {
        val activation = checkHandler.activation
        val newAccount = activation.previousStep as? SubscriptionStep.NewAccount ?: return
        val user = SubscriptionUser(email = VHXApplication.preferences.subscriptionEmail)
        val purchase = purchases?.find { it.productId == newAccount.subscriptionId } ?: purchases?.firstOrNull()

        if (purchase != null) {
            activation.view?.showLoading()
            activation.subscriptionManager.purchase(user, purchase) { result -> activation.onPurchaseFinished(result) }
        } else {
            activation.goNext(SubscriptionStep.ConfirmSubscription(activation.subscriptionManager, newAccount.subscriptionId, user, true, newAccount))
        }
    }
}
