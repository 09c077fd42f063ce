/*
 * Runnable that keeps a view and leaves it unchanged when run.
 */
package tv.vhx.video

import android.view.View

class FadeInNoopRunnable(private val fadeInView: View): Runnable {
    override fun run() {
        fadeInView
    }
}
