/*
 * Runs when the playback request completes, on the main thread. If loading was cancelled, it only
 * destroys the service's player once the fragment is gone. Otherwise it hides the black filler,
 * arms a start timeout for non-live video, marks playback as started, and shows the wrapper for
 * pending live streams or Chromecast playback.
 */
package tv.vhx.video

import android.view.View
import com.valrebex.player.vhx.model.VHXVideoInfo
import tv.vhx.R
import tv.vhx.api.models.live.liveInfo
import tv.vhx.video.playback.VHXPlayerService

internal class PlayerReadyAction(val outer: StartPlayerAction, private val service: VHXPlayerService) : () -> Unit {
    override fun invoke() {
        if (outer.fragment.cancelLoading) {
            // The player survives a cancel while the fragment is still attached; a missing
            // activity, removal or detachment destroys it.
            if (outer.fragment.activity == null || outer.fragment.isRemoving || !outer.fragment.isAdded) {
                service.destroyPlayer()
            }
        } else {
            val blackBackgroundFiller: View? = outer.fragment.findViewById(R.id.black_background_filler)
            blackBackgroundFiller?.visibility = View.GONE
            outer.fragment.video?.let { video ->
                if (video.isLiveStream && video.liveInfo?.status == VHXVideoInfo.LiveStatus.PENDING) {
                    outer.fragment.showVideoWrapper()
                } else if (!video.isLiveStream) {
                    // Live streams get no timeout; PlaybackTimeoutAction fires after
                    // startPlaybackTimeout unless the handler's callbacks are cleared first.
                    outer.fragment.timeoutHandler.postDelayed(PlaybackTimeoutAction(this), outer.fragment.startPlaybackTimeout)
                }
                if (!outer.fragment.started) {
                    outer.fragment.started = true
                    outer.fragment.isLoadingVideo = false
                }

                // The null token clears every pending callback and message, including the timeout
                // just posted.
                if (outer.fragment.isVideoPlayingOnChromecast(video.id)) {
                    outer.fragment.timeoutHandler.removeCallbacksAndMessages(null)
                    outer.fragment.showVideoWrapper()
                }
            }
        }
    }
}
