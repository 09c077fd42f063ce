package tv.vhx.video

/**
 * Runs on the UI thread when the player starts loading media: clears an earlier error and marks
 * the screen as loading.
 */
class StartedLoadingVideoRunnable(private val listener: VhxVideoPlayerListener) : Runnable {
    override fun run() {
        listener.fragment.isLoadingVideo = true
        listener.fragment.hideErrorMessage()
    }
}
