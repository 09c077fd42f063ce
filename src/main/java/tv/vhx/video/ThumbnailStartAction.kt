package tv.vhx.video

import android.view.View
import android.widget.ImageView

/** Shows the thumbnail as its fade-in starts. */
internal class ThumbnailStartAction(private val view: ImageView) : Runnable {
    override fun run() {
        view.visibility = View.VISIBLE
    }
}
