/*
 * Handles a failed playback request. It unwraps the first exception of an RxJava
 * CompositeException, then reacts to a missing offline file, a cancelled load, a fragment being
 * removed, or any other error.
 */
package tv.vhx.video

import io.reactivex.exceptions.CompositeException
import tv.vhx.video.playback.VHXPlayerService

internal class PlaybackErrorAction(val outer: StartPlayerAction) : (Throwable) -> Unit {
    override fun invoke(err: Throwable) {
        // An empty or null exception list falls back to the composite itself.
        val realThrowable = if (err is CompositeException) {
            err.exceptions?.getOrNull(0) ?: err
        } else {
            err
        }

        if (realThrowable == VHXPlayerService.Reason.FileNotFound) {
            // The retry is posted 300 ms later on the video wrapper; with no wrapper nothing is
            // posted.
            outer.fragment.videoWrapper?.postDelayed(FileNotFoundRetryAction(this), 300L)
            outer.fragment.hideVideoWrapper()
            outer.fragment.showPlayButton()
        } else if (outer.fragment.cancelLoading) {
            // Ignore
        } else if (outer.fragment.isRemoving) {
            // Returns early, so isLoadingVideo keeps its value while the fragment is being
            // removed.
            return
        } else {
            outer.fragment.hideVideoWrapper()
            outer.fragment.showErrorMessage()
        }

        outer.fragment.isLoadingVideo = false
    }
}
