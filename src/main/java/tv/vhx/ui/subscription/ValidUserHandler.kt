package tv.vhx.ui.subscription

import tv.vhx.api.models.subscription.SubscriptionUser
import tv.vhx.inapp.PurchaseData

/**
 * With the Google Play purchases at hand, asks the server for the user's subscription;
 * SubscriptionStatusHandler decides between sign in, linking a purchase, restore and buying.
 */
class ValidUserHandler internal constructor(internal val userValidityHandler: UserValidityHandler, internal val user: SubscriptionUser) : (List<PurchaseData>?) -> Unit {

    override fun invoke(purchases: List<PurchaseData>?) {
        userValidityHandler.optionHandler.step.checkSubscriptionStatus(user.email,
                SubscriptionStatusHandler(this, !purchases.isNullOrEmpty(), purchases?.toMutableList()))
    }
}
