/*
 * Reacts to an authentication check on the Activation step. Once authenticated it either goes to
 * success or waits for purchases, then stops checking. A false result changes nothing.
 */
package tv.vhx.ui.subscription

import tv.vhx.R
import tv.vhx.api.analytics.AnalyticsClient

class AuthenticationCheckHandler internal constructor(internal val activation: SubscriptionStep.Activation, private val goToSuccessStep: (Int) -> Unit) : (Boolean) -> Unit {

    override fun invoke(authenticated: Boolean) {
        if (authenticated) {
            if (activation.previousStep is SubscriptionStep.NewAccount) {
                // A new account without a chosen plan (null subscriptionId) needs no purchase and
                // succeeds at once.
                if (activation.previousStep.subscriptionId == null) {
                    goToSuccessStep(R.string.avod_success_message)
                } else {
                    // With a plan selected, success waits until purchases are available.
                    activation.onPurchasesAvailable(PurchasesAvailableCallback(this))
                }
            } else {
                AnalyticsClient.sendEvent(AnalyticsClient.Event.AUTHENTICATION)
                goToSuccessStep(R.string.subscription_ready_to_watch)
            }

            activation.subscriptionManager.stopCheckingAuthentication()
        }
    }
}
