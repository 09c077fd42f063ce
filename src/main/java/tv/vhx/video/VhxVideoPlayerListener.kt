/*
 * Forwards playback events from VHXVideoPlayer to a VideoDetailFragment by changing the fragment's
 * views and loading state. Only loading start, ad start, content start and decryption errors have
 * effects; the other callbacks are empty.
 */
package tv.vhx.video

import android.view.View
import tv.vhx.R
import tv.vhx.video.playback.VHXVideoPlayer

class VhxVideoPlayerListener(
    internal val fragment: VideoDetailFragment
) : VHXVideoPlayer.VHXVideoPlayerListener {

    /**
     * Called when media starts being loaded.
     */
    override fun onStartedLoadingVideo() {
        // Posted to the UI thread; if the fragment has no activity, the runnable is never posted.
        fragment.activity?.runOnUiThread(StartedLoadingVideoRunnable(this))
    }

    override fun onAdStarted() {
        fragment.showVideoWrapper()
        fragment.findViewById<View>(R.id.black_background_filler)?.visibility = View.GONE
    }

    override fun onAdFinished() {
    }

    /**
     * Called when media starts playing.
     */
    override fun onContentStarted() {
        fragment.showVideoWrapper()
        fragment.isLoadingVideo = false
        fragment.findViewById<View>(R.id.black_background_filler)?.visibility = View.GONE
        // Content is playing, so pending timeout callbacks and messages are dropped before the
        // error message is hidden.
        fragment.timeoutHandler.removeCallbacksAndMessages(null)

        fragment.hideErrorMessage()

        fragment.stopPlaybackIfNeeded()
    }

    override fun onContentResumed() {
    }

    override fun onContentPaused() {
    }

    override fun onContentFinished() {
    }

    override fun onCastStateChanged(isCasting: Boolean) {
    }

    override fun onDecryptionError() {
        // Error occurred in decryption
        fragment.onBackPressed()
    }
}
