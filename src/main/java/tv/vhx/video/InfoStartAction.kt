package tv.vhx.video

import android.view.View

/** Shows the video info as its fade-in starts. */
internal class InfoStartAction(private val view: View) : Runnable {
    override fun run() {
        view.visibility = View.VISIBLE
    }
}
