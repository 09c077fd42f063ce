package tv.vhx.video

import android.view.View
import tv.vhx.VHXApplication

/**
 * Shows the video info, releases a postponed enter transition, and fills the screen from the
 * video (VideoDetailSetupAction), which also starts autoplay.
 */
class SetupViewsLambda(val action: SetupViewsWithVideoAction) : () -> Unit {
    override fun invoke() {
        val fragment = action.fragment
        action.videoInfo?.let {
            it.visibility = View.VISIBLE
            it.animate()?.alpha(1F)?.setDuration(VideoDetailFragment.FADE_DURATION)?.setStartDelay(100)
                    ?.withEndAction(ShowPlayButtonRunnable(it, this))?.start()
        }
        if (fragment.postponedEnterAnimation) fragment.startPostponedEnterTransition()
        fragment.autoPlay = action.bundle.getBoolean(VideoDetailFragment.AUTOPLAY_EXTRA, VHXApplication.preferences.autoplay)
        VideoDetailSetupAction(fragment, action.bundle, action.videoInfo).invoke()
    }
}
