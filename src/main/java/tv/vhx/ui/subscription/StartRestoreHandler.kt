package tv.vhx.ui.subscription

import tv.vhx.inapp.Subscription

/**
 * Restore from the start screen, once Google Play has answered.
 */
class StartRestoreHandler internal constructor(private val optionHandler: StartOptionHandler) : (List<Subscription>?) -> Unit {

    override fun invoke(subscriptions: List<Subscription>?) {
        optionHandler.start.restoreSubscription()
    }
}
