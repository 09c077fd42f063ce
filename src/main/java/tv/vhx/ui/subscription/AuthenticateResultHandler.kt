package tv.vhx.ui.subscription

import tv.vhx.api.models.subscription.SubscriptionUser
import tv.vhx.api.subscription.SubscriptionManager

class AuthenticateResultHandler internal constructor(private val authenticateHandler: AuthenticateHandler, private val user: SubscriptionUser) : (SubscriptionManager.Result<SubscriptionManager.SubscriptionStatusResult>) -> Unit {

    override fun invoke(result: SubscriptionManager.Result<SubscriptionManager.SubscriptionStatusResult>) {
        // Only a completed, non-active status creates a free account; failures and active users do
        // nothing, and the creation result is not handled.
        if (result is SubscriptionManager.Result.Completed<SubscriptionManager.SubscriptionStatusResult> && result.value != SubscriptionManager.SubscriptionStatusResult.ACTIVE) {
            authenticateHandler.step.subscriptionManager.createFreeAccount(user) { }
        }
    }
}
