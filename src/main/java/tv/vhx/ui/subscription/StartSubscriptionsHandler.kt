/*
 * Once subscriptions are delivered, queues a refresh of the subscribe button through stepView.post
 * instead of updating it directly.
 */
package tv.vhx.ui.subscription

import tv.vhx.inapp.Subscription

class StartSubscriptionsHandler internal constructor(private val stepView: StartStepView) : (MutableList<Subscription>?) -> Unit {

    override fun invoke(list: MutableList<Subscription>?) {
        stepView.post(Runnable { stepView.updateSubscribeButton() })
    }
}
