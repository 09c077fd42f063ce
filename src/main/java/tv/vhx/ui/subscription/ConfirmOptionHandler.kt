/*
 * Dispatches options from the confirm-account view. Edit subscription opens Plans, edit account
 * goes back, and Subscribe shows loading and starts a validity check handled by
 * UserValidityHandler.
 */
package tv.vhx.ui.subscription

class ConfirmOptionHandler internal constructor(internal val step: SubscriptionStep.ConfirmSubscription, internal val stepView: ConfirmAccountStepView) : (ConfirmAccountStepView.Option) -> Unit {

    override fun invoke(option: ConfirmAccountStepView.Option) {
        if (option is ConfirmAccountStepView.Option.EditSubscription) {
            step.goNext(SubscriptionStep.Plans(step.subscriptionManager, step))
        } else if (option is ConfirmAccountStepView.Option.EditAccount) {
            step.onBackPressed()
        } else if (option is ConfirmAccountStepView.Option.Subscribe) {
            stepView.showLoading()

            // If subscriptionUser is null, loading stays shown and nothing further happens.
            step.subscriptionUser?.isValid(UserValidityHandler(this))
        }
    }
}
