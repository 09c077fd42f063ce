package tv.vhx.video

import tv.vhx.api.models.video.Video

/**
 * A video watched to the end starts from the beginning next time: its play state goes back to 0.
 */
internal class ResetPlayStateRunnable(private val listener: VimeoControlsListener, private val video: Video) : Runnable {
    override fun run() {
        listener.fragment.productApiClient.video(video.id).updatePlayState(0L, video.duration.seconds * 1000L)
    }
}
