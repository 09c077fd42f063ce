package tv.vhx.video

import java.util.concurrent.TimeoutException

/**
 * Posted when the playback request completes; runs only if the content has not started by then
 * (content start removes it), and shows the timeout error.
 */
internal class PlaybackTimeoutAction(private val outer: PlayerReadyAction) : Runnable {
    override fun run() {
        outer.outer.fragment.showErrorMessage(TimeoutException())
    }
}
