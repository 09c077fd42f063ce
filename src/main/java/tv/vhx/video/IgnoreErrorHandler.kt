/*
 * Error callback that drops any Throwable without logging or rethrowing it.
 */
package tv.vhx.video

object IgnoreErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {

    }
}
