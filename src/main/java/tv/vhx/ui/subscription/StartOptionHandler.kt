/*
 * Maps each start-screen option to the next subscription step. When a step is produced, its
 * analytics event is sent before navigating. RESTORE and CONTACT produce no step: restore shows
 * loading and waits for subscriptions through StartRestoreHandler, and contact opens a feedback
 * email.
 */
package tv.vhx.ui.subscription

import tv.vhx.VHXApplication
import tv.vhx.ui.subscription.StartStepView.Option

class StartOptionHandler internal constructor(internal val start: SubscriptionStep.Start, private val stepView: StartStepView) : (StartStepView.Option) -> Unit {

    override fun invoke(option: Option) {
        val nextStep = when (option) {
            Option.SUBSCRIBE -> {
                // With AVOD enabled, Subscribe skips Plans and goes straight to NewAccount.
                if (VHXApplication.preferences.isAVODEnabled) {
                    SubscriptionStep.NewAccount(start.subscriptionManager, null, previousStep = start)
                } else {
                    SubscriptionStep.Plans(start.subscriptionManager, start)
                }
            }
            Option.BROWSE -> SubscriptionStep.Browse(start.subscriptionManager, start)
            Option.SIGN_IN -> SubscriptionStep.SignIn(start.subscriptionManager, previousStep = start)
            Option.RESTORE -> {
                stepView.showLoading()
                // Loading stays shown until StartRestoreHandler receives the subscriptions.
                start.onSubscriptionsAvailable(StartRestoreHandler(this))
                null
            }
            Option.CONTACT -> {
                VHXApplication.openFeedbackEmailIntent()
                null
            }
        }

        // Analytics is sent only for options that navigate, and always before goNext.
        if (nextStep != null) {
            start.sendAnalyticsEvent(nextStep)
            start.goNext(nextStep)
        }
    }
}
