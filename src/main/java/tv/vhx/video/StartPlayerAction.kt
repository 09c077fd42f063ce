/*
 * Takes the bound player service and asks it for a player in the given container, passing the cast
 * manager's playback info only while casting, then stores that player on the fragment. The
 * playback request is observed on the main thread: errors go to PlaybackErrorAction and completion
 * goes to PlayerReadyAction, and the Disposable is kept on the fragment. Fullscreen is entered 600
 * ms later when it is required and not already active.
 */
package tv.vhx.video

import android.widget.FrameLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import tv.vhx.video.playback.VHXPlayerService

/**
 * Function that obtains a player from the passed-in service and sets up the current video.
 */
internal class StartPlayerAction(private val playerContainer: FrameLayout, val fragment: VideoDetailFragment) : (VHXPlayerService) -> Unit {
    override fun invoke(service: VHXPlayerService) {
        // A null player gives false here, since null == true is false.
        val isCast = fragment.player?.isCasting() == true
        val playbackInfo = if (isCast) {
            fragment.castManager?.playbackInfo
        } else {
            null
        }
        val playerResult = service.getPlayerFor(
            fragment.currentTrackInfo,
            playerContainer,
            isCast,
            playbackInfo
        )
        fragment.player = playerResult.player
        playerResult.playbackRequest.observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = PlaybackErrorAction(this),
                onComplete = PlayerReadyAction(this, service)
            ).also { fragment.playbackRequestDisposable = it }

        fragment.setupPlayer()

        if (fragment.fixedFullscreenMode || fragment.shouldGoFullscreen) {
            if (!fragment.isFullscreen()) {
                fragment.videoWrapper?.postDelayed(FullscreenEnterAction(this), 600L)
            }
        }
    }
}
