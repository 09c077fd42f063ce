/*
 * Play-state error callback that drops the Throwable, so the initial time is left as it was.
 */
package tv.vhx.video

object PlayStateErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {

    }
}
