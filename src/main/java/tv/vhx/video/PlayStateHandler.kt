package tv.vhx.video

import tv.vhx.api.models.video.playstate.PlayState

/**
 * Writes fragment state, so it is subscribed with observeOn on the Android main thread.
 */
class PlayStateHandler(private val handler: VideoLoadHandler, private val vhxId: Long): (PlayState) -> Unit {
    override fun invoke(state: PlayState) {
        // The saved time code is only used when not in fixed fullscreen mode and not casting this video
        handler.fragment.initialTime = state.timeCode?.takeIf {
            !handler.fragment.fixedFullscreenMode && !handler.fragment.isVideoPlayingOnChromecast(vhxId)
        } ?: handler.fragment.initialTime

        // The track info gets the resolved start time, or 0 when it is still null.
        handler.fragment.currentTrackInfo = handler.fragment.currentTrackInfo.copy(
            initialTimecode = handler.fragment.initialTime ?: 0L
        )
    }
}
