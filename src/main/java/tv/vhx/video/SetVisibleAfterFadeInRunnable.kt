/*
 * Runnable that makes the given view visible.
 */
package tv.vhx.video

import android.view.View

class SetVisibleAfterFadeInRunnable(private val fadeInView: View): Runnable {
    override fun run() {
        fadeInView.visibility = View.VISIBLE
    }
}
