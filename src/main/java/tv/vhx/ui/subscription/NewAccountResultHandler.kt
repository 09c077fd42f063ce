/*
 * Decides the next move after the account status for a new-account email is looked up. NONE means
 * no account exists. With AVOD enabled a free account is created and its outcome goes to
 * onPurchaseFinished; otherwise the flow moves to ConfirmSubscription. Any other status means the
 * account exists, so a toast says so. The user is then sent either to direct authentication or to
 * the password step.
 */
package tv.vhx.ui.subscription

import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.subscription.SubscriptionManager
import tv.vhx.util.Branded
import tv.vhx.util.ToastHelper

class NewAccountResultHandler internal constructor(private val prepareHandler: NewAccountPrepareHandler, private val option: NewAccountStepView.Option) : (SubscriptionManager.SubscriptionStatusResult) -> Unit {

    override fun invoke(result: SubscriptionManager.SubscriptionStatusResult) {
        val nextStep = when (result) {
            SubscriptionManager.SubscriptionStatusResult.NONE -> {
                // This cast assumes option is CreateAccount. Any other Option throws
                // ClassCastException here, and the same holds for the casts below.
                val subscriptionUser = (option as NewAccountStepView.Option.CreateAccount).subscriptionUser

                if (VHXApplication.preferences.isAVODEnabled) {
                    prepareHandler.newAccount.subscriptionManager.createFreeAccount(subscriptionUser) { result -> prepareHandler.newAccount.onPurchaseFinished(result) }

                    // There is no step because onPurchaseFinished continues the flow; loading is
                    // not hidden on this path.
                    null
                } else {
                    prepareHandler.stepView.hideLoading()
                    AnalyticsClient.sendEvent(AnalyticsClient.Event.SIGN_UP_STARTED)

                    SubscriptionStep.ConfirmSubscription(prepareHandler.newAccount.subscriptionManager, prepareHandler.newAccount.subscriptionId, subscriptionUser, prepareHandler.newAccount.forcePurchase, prepareHandler.newAccount)
                }
            }
            else -> {
                prepareHandler.stepView.hideLoading()

                ToastHelper.showToast(prepareHandler.context, prepareHandler.context.getString(R.string.subscription_account_exists, Branded.name))

                // Brands without passwords authenticate the email directly. The return skips the
                // goNext at the end, and loading was already hidden above.
                if (!Branded.hasPassword) {
                    val newAccountOption = option as NewAccountStepView.Option.CreateAccount

                    prepareHandler.newAccount.authenticate(newAccountOption.subscriptionUser.email)
                    return
                }

                SubscriptionStep.SignInPassword(prepareHandler.newAccount.subscriptionManager, (option as NewAccountStepView.Option.CreateAccount).subscriptionUser.email, prepareHandler.newAccount)
            }
        }

        // Navigates only when a step was built.
        nextStep?.let { step -> prepareHandler.newAccount.goNext(step) }
    }
}
