/*
 * Turns the outcome of an authentication request into navigation for the subscription flow. A
 * completed result picks the next step, a network error is reported, and the loading indicator is
 * hidden for every result. On success under AVOD branding it also starts a subscriber check. That
 * check's NextStepHandler callback creates a free account for an inactive user; it runs alongside
 * the move to the Success step, not before it.
 */
package tv.vhx.ui.subscription

import tv.vhx.R
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.models.subscription.SubscriptionUser
import tv.vhx.api.subscription.SubscriptionManager
import tv.vhx.util.Branded
import tv.vhx.util.ToastHelper

/**
 * email is used only to build the SubscriptionUser for the AVOD subscriber check. subscriptionStep
 * supplies the manager, context, view and navigation.
 */
internal class AuthenticateResultHandler(private val subscriptionStep: SubscriptionStep<*>,
                                         private val email: String) : (SubscriptionManager.Result<SubscriptionManager.AuthenticationResult>) -> Unit {

    override fun invoke(authResult: SubscriptionManager.Result<SubscriptionManager.AuthenticationResult>) {
        if (authResult is SubscriptionManager.Result.Completed) {
            val nextState = when (authResult.value) {
                SubscriptionManager.AuthenticationResult.SUCCESS -> {
                    if (Branded.isAvod()) {
                        val user = SubscriptionUser(email = email)
                        // The Success step below is returned whatever this subscriber check
                        // reports; a signed-in user who is not active gets a free account.
                        subscriptionStep.subscriptionManager.isSubscriber(email, NextStepHandler(this, user))
                    }

                    AnalyticsClient.sendEvent(AnalyticsClient.Event.AUTHENTICATION)
                    SubscriptionStep.Success(
                            subscriptionStep.subscriptionManager,
                            subscriptionStep.context.getString(R.string.subscription_ready_to_watch),
                            subscriptionStep)
                }

                SubscriptionManager.AuthenticationResult.MAGIC_LINK ->
                    if (subscriptionStep is SubscriptionStep.Activation) {
                        // Already on the activation step: only refresh its send-email state
                        subscriptionStep.changeSendEmailState()
                        // Returning null means no navigation: the goNext call below is skipped for
                        // this branch.
                        null
                    } else
                        SubscriptionStep.Activation(subscriptionStep.subscriptionManager, subscriptionStep)

                SubscriptionManager.AuthenticationResult.UNAUTHORIZED -> {
                    // A rejected password leaves the user on the current step with only a toast.
                    ToastHelper.showToast(subscriptionStep.context, R.string.wrong_password)
                    null
                }

                else -> {
                    // Any other authentication value shows a retry message; if view is null,
                    // nothing is shown.
                    subscriptionStep.view?.showMessage(R.string.please_try_again)
                    null
                }
            }

            // Only a non-null step is navigated to. MAGIC_LINK on Activation, UNAUTHORIZED and
            // other values stay put.
            if (nextState != null)
                subscriptionStep.goNext(nextState)
        } else if (authResult is SubscriptionManager.Result.NetworkError)
            subscriptionStep.view?.showNetworkError()

        // This runs after every result, including results that are neither Completed nor
        // NetworkError, so loading never stays visible.
        subscriptionStep.view?.hideLoading()
    }

    /**
     * It gets the outer handler explicitly through handler and uses it only to reach the
     * subscription manager.
     */
    inner class NextStepHandler(private val handler: AuthenticateResultHandler,
                                private val user: SubscriptionUser) : (SubscriptionManager.Result<SubscriptionManager.SubscriptionStatusResult>) -> Unit {

        override fun invoke(result: SubscriptionManager.Result<SubscriptionManager.SubscriptionStatusResult>) {
            // Only a completed check with a status other than ACTIVE creates an account. Errors
            // and ACTIVE do nothing, and the createFreeAccount callback ignores its result.
            if (result is SubscriptionManager.Result.Completed<SubscriptionManager.SubscriptionStatusResult> && result.value != SubscriptionManager.SubscriptionStatusResult.ACTIVE) {
                handler.subscriptionStep.subscriptionManager.createFreeAccount(user) { }
            }
        }
    }
}
