/*
 * Singleton no-argument callback for callers that need a function but no action.
 */
package tv.vhx.home

internal object EmptySubscriptionCallback : () -> Unit {
    override fun invoke() {
        // Does nothing.
    }
}
