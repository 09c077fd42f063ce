package tv.vhx.video.playback

import tv.vhx.api.client.VimeoOTTApiClient

/**
 * Counts a view of a video once per playback: the first call for the video a player plays sends
 * the view to the server; later calls for the same video do nothing.
 */
object ViewCountManager {

    fun sendViewCount(currentTimecode: Long, player: VHXVideoPlayer) {
        val videoId = player.playbackInfo?.videoId ?: return
        synchronized(this) {
            if (player.lastViewCountVideoId == videoId) return
            player.lastViewCountVideoId = videoId
        }
        try {
            VimeoOTTApiClient.service.sendView(videoId).blockingAwait()
        } catch (e: RuntimeException) {
            // The view stays uncounted; the next playback of the video tries again.
        }
    }
}
