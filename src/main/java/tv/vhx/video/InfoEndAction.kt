package tv.vhx.video

import android.view.View

/** Leaves the video info fully shown after its fade-in. */
internal class InfoEndAction(private val view: View) : Runnable {
    override fun run() {
        view.alpha = 1f
    }
}
