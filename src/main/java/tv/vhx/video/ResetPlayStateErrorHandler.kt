/*
 * Function object whose invoke accepts any Throwable and does nothing with it.
 */
package tv.vhx.video

internal object ResetPlayStateErrorHandler : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
    }
}
