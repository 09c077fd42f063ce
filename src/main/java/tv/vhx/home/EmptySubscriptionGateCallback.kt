/*
 * Shared no-argument function, passable wherever a callback is required and nothing should run.
 */
package tv.vhx.home

internal object EmptySubscriptionGateCallback : () -> Unit {
    override fun invoke() {
        // Does nothing.
    }
}
