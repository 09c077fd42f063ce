/*
 * Runnable that hides the view but keeps its layout space.
 */
package tv.vhx.video

import android.view.View

class HideViewRunnable(private val fadeOutView: View): Runnable {
    override fun run() {
        fadeOutView.visibility = View.INVISIBLE
    }
}
