package tv.vhx.video

import android.widget.ImageView

/** After the thumbnail faded in, it takes taps again and the play button shows unless autoplay runs. */
internal class ThumbnailEndAction(private val view: ImageView, private val target: ThumbnailBitmapTarget) : Runnable {
    override fun run() {
        view.isEnabled = true
        if (!target.setupAction.fragment.autoPlay) target.setupAction.fragment.showPlayButton()
    }
}
