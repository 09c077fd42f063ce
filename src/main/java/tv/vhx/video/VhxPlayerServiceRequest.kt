package tv.vhx.video

import tv.vhx.video.playback.VHXPlayerService

/**
 * Sent to the player service when the video may not be watched (403/404): stops the player.
 */
internal object VhxPlayerServiceRequest : (VHXPlayerService) -> Unit {
    override fun invoke(service: VHXPlayerService) {
        service.currentPlayer?.pause()
    }
}
