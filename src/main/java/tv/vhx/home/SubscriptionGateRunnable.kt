/*
 * Delayed task from BranchInitListener that asks the home activity to launch the subscription gate
 * if needed.
 */
package tv.vhx.home

internal class SubscriptionGateRunnable internal constructor(
        private val listener: BranchInitListener
) : Runnable {
    override fun run() {
        listener.homeActivity.launchSubscriptionGateIfNeeded()
    }
}
