package tv.vhx.ui.subscription

import android.content.Context

/**
 * Checks whether the email of a new account is already taken; NewAccountResultHandler goes on.
 */
class NewAccountPrepareHandler internal constructor(internal val newAccount: SubscriptionStep.NewAccount, internal val stepView: NewAccountStepView, internal val context: Context) : (NewAccountStepView.Option) -> Unit {

    override fun invoke(option: NewAccountStepView.Option) {
        if (option is NewAccountStepView.Option.CreateAccount) {
            stepView.showLoading()
            newAccount.checkAccountStatus(option.subscriptionUser.email, NewAccountResultHandler(this, option))
        }
    }
}
