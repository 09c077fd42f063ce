/*
 * Runnable that keeps a view and leaves it unchanged when run.
 */
package tv.vhx.video

import android.view.View

class NoopAfterFadeInRunnable(private val fadeInView: View): Runnable {
    override fun run() {
        fadeInView
    }
}
