package tv.vhx.ui.subscription

import tv.vhx.R
import tv.vhx.util.ToastHelper

/**
 * After the account details are checked: a valid user goes on to the Google Play purchases.
 */
class UserValidityHandler internal constructor(internal val optionHandler: ConfirmOptionHandler) : (Boolean) -> Unit {

    override fun invoke(valid: Boolean) {
        val user = optionHandler.step.subscriptionUser
        if (valid && user != null) {
            optionHandler.step.onPurchasesAvailable(ValidUserHandler(this, user))
        } else {
            optionHandler.stepView.hideLoading()
            ToastHelper.showToast(optionHandler.stepView.context, R.string.subscription_invalid_account)
        }
    }
}
