/*
 * Handles the email entered on the sign-in step, and a null email is ignored. An email that
 * SwitchAPIEndpointEmailChecker matches leads to the SwitchAPIEndpoint step, while
 * SwitchAPIEndpointTask is scheduled on the IO scheduler. Otherwise the account status is fetched.
 * The result then chooses between a not-subscribed toast, direct authentication and the password
 * step.
 */
package tv.vhx.ui.subscription

import android.content.Context
import io.reactivex.schedulers.Schedulers
import tv.vhx.R
import tv.vhx.api.subscription.SubscriptionManager
import tv.vhx.util.Branded
import tv.vhx.util.SwitchAPIEndpointEmailChecker
import tv.vhx.util.ToastHelper

class SignInEmailHandler internal constructor(private val signIn: SubscriptionStep.SignIn, private val stepView: SignInStepView, private val context: Context) : (String?) -> Unit {

    override fun invoke(email: String?) {
        email?.let {
            val switchString = SwitchAPIEndpointEmailChecker.check(it)

            if (switchString != null) {
                val nextStep = SubscriptionStep.SwitchAPIEndpoint(signIn.subscriptionManager, switchString, signIn)
                // The task runs on an IO thread, so goNext below does not wait for it.
                Schedulers.io().scheduleDirect(SwitchAPIEndpointTask)
                signIn.goNext(nextStep)
            } else {
                stepView.showLoading()

                signIn.checkAccountStatus(it) { result ->
                    if (result == SubscriptionManager.SubscriptionStatusResult.NEED_RENEW && Branded.signInOnly || result == SubscriptionManager.SubscriptionStatusResult.NONE) {
                        // Reached for NONE, or for NEED_RENEW when the brand is sign-in only; &&
                        // binds tighter than || in the condition above.
                        ToastHelper.showToast(context, R.string.subscription_not_subscribed)
                        stepView.hideLoading()
                    } else if (!Branded.hasPassword) {
                        // On this path loading is not hidden here.
                        signIn.authenticate(it)
                    } else {
                        signIn.goNext(SubscriptionStep.SignInPassword(signIn.subscriptionManager, it, signIn))
                        stepView.hideLoading()
                    }
                }
            }
        }
    }
}
