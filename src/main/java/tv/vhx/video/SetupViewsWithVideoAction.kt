package tv.vhx.video

import android.os.Bundle
import android.view.View
import tv.vhx.R

/**
 * Sets the screen up for a loaded video. On a postponed enter the views show at once; otherwise
 * the old thumbnail and info fade out first and the setup runs when the fade-out ends.
 */
class SetupViewsWithVideoAction(val fragment: VideoDetailFragment, val bundle: Bundle) : () -> Unit {

    val videoInfo: View? = fragment.findViewById(R.id.video_info_container)

    override fun invoke() {
        if (fragment.postponedEnterAnimation) {
            SetupViewsLambda(this).invoke()
        } else {
            fragment.hidePlayButton(false)
            fragment.videoThumbnail?.let {
                it.animate()
                        ?.alpha(0F)
                        ?.setDuration(VideoDetailFragment.FADE_DURATION)
                        ?.withEndAction {
                            it.isEnabled = false
                        }?.start()
            }
            videoInfo?.animate()?.alpha(0F)?.setDuration(VideoDetailFragment.FADE_DURATION)
                    ?.withEndAction(FadeOutEndRunnable(videoInfo, this))?.start()
        }
    }

    fun onFadeOutFinished() {
        videoInfo?.visibility = View.GONE
        SetupViewsLambda(this).invoke()
    }
}
