/*
 * Runnable that tells the given SetupViewsWithVideoAction its fade-out has finished.
 */
package tv.vhx.video

import android.view.View

class FadeOutEndRunnable(private val fadeOutView: View, private val action: SetupViewsWithVideoAction): Runnable {
    override fun run() {
        action.onFadeOutFinished()
    }
}
