package tv.vhx.video

import java.util.concurrent.TimeoutException

/**
 * Posted when the playback request completes; shows the timeout error if the player is still
 * loading by then (content start also removes it), and clears started so retry can start again.
 */
internal class PlaybackTimeoutAction(private val outer: PlayerReadyAction) : Runnable {
    override fun run() {
        if (outer.outer.fragment.player?.isLoadingVideo != false) {
            outer.outer.fragment.started = false
            outer.outer.fragment.showErrorMessage(TimeoutException())
        }
    }
}
