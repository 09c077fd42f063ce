/*
 * Wraps the Vimeo player so the app can pass its playback, ad, error and cast callbacks on to any
 * number of VHXVideoPlayerListener objects, while tracking loading, buffering and ad flags for
 * callers. At construction it registers itself as its own player and ad listener, so each player
 * event runs through the overrides here before reaching app listeners. Progress callbacks also
 * drive two side effects: a play-position report to the API every ten seconds and a view count
 * near the end of each video.
 */
package tv.vhx.video.playback

import android.content.Context
import android.media.MediaCodec
import android.support.v7.app.AlertDialog
import android.widget.FrameLayout
import com.valrebex.player.controls.VimeoPlayerControls
import com.valrebex.player.core.PlaybackInfo
import com.valrebex.player.core.VimeoVideoPlayer
import com.valrebex.player.core.VimeoVideoPlayerAdListener
import com.valrebex.player.core.VimeoVideoPlayerListener
import java.util.HashSet
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.branded.brandedProductApiClient

class VHXVideoPlayer(context: Context, parentView: FrameLayout) : VimeoVideoPlayer(context, parentView), VimeoVideoPlayerListener, VimeoVideoPlayerAdListener {

    interface VHXVideoPlayerListener {

        fun onContentStarted()

        fun onContentResumed()

        fun onContentPaused()

        fun onContentFinished()

        fun onAdStarted()

        fun onAdFinished()

        fun onDecryptionError()

        fun onStartedLoadingVideo()

        fun onCastStateChanged(isCasting: Boolean)

        fun onVhxVideoPlayerReady(isReadyToPlay: Boolean, preventAutoplay: Boolean) {}

        fun onViewsDidHide(isReadyToShowViews: Boolean) {}

        fun onPlaybackEnded() {}

        fun onNextVideoCountdownDismissed() {}

        fun onPlaybackError(exception: Exception) {}
    }

    /**
     * Id of the video whose view was last counted; the view count is skipped while this matches
     * the current video.
     */
    internal var lastViewCountVideoId = 0L

    var controls: VimeoPlayerControls?
        get() = controlLayer as? VimeoPlayerControls
        set(value) {
            controlLayer = value
        }

    /**
     * Because this is a set, adding the same listener twice registers it only once.
     */
    private val vhxVideoPlayerListeners = HashSet<VHXVideoPlayerListener>()
    /**
     * Last whole second for which the play position was reported, so several progress ticks within
     * the same second send at most one update.
     */
    private var lastTimecode = 0L
    var isLoadingVideo = false
        private set
    var isBuffering = false
        private set
    var isPlayingAds = false
        private set

    /**
     * Registering here routes the player's events into the overrides below; without it no
     * VHXVideoPlayerListener would be notified.
     */
    init {
        addVideoPlayerListener(this)
        addVideoPlayerAdListener(this)
        setVimeoAnalyticsListener(AnalyticsClient.getVimeoAnalyticsListener())
    }

    override fun loadVideo(playbackInfo: PlaybackInfo)
    {
        super.loadVideo(playbackInfo)
        for (l in vhxVideoPlayerListeners) {
            l.onStartedLoadingVideo()
        }
    }


    /**
     * Loads the cast session's playback info through super.loadVideo, which bypasses the override,
     * so listeners get no onStartedLoadingVideo; content is reported as started even when there is
     * no cast manager or playback info.
     */
    fun syncWithCast()
    {
        val manager = getCastManager()
        manager?.getPlaybackInfo()?.let { super.loadVideo(it) }
        isLoadingVideo = false
        for (l in vhxVideoPlayerListeners) {
            l.onContentStarted()
        }
    }

    fun addListener(listener: VHXVideoPlayerListener)
    {
        vhxVideoPlayerListeners.add(listener)
    }

    fun removeListener(listener: VHXVideoPlayerListener)
    {
        vhxVideoPlayerListeners.remove(listener)
    }

    override fun onVideoPlayerAdTapped() {}

    override fun onVideoPlayerAdStarted()
    {
        vhxVideoPlayerListeners.forEach { it.onAdStarted() }
        isPlayingAds = true
    }

    override fun onVideoPlayerAdFinished()
    {
        vhxVideoPlayerListeners.forEach { it.onAdFinished() }
        isPlayingAds = false
    }

    override fun onVideoPlayerAdError(exception: Exception) {}

    /**
     * A skipped ad is reported to listeners the same way as a finished one, and the ad flag is
     * cleared.
     */
    override fun onVideoPlayerAdSkipped()
    {
        vhxVideoPlayerListeners.forEach { it.onAdFinished() }
        isPlayingAds = false
    }

    override fun onLoadingVideo()
    {
        isLoadingVideo = true
    }

    override fun onTracksLoaded() {}

    override fun onVideoPlayerStarted()
    {
        isLoadingVideo = false
        for (l in vhxVideoPlayerListeners) {
            l.onContentStarted()
            l.onViewsDidHide(true)
        }
    }

    override fun onVideoPlayerPaused()
    {
        for (l in vhxVideoPlayerListeners) {
            l.onContentPaused()
        }
    }

    override fun onVideoPlayerResumed()
    {
        for (l in vhxVideoPlayerListeners) {
            l.onContentResumed()
        }
    }

    override fun onVideoPlayerFinished()
    {
        for (l in vhxVideoPlayerListeners) {
            l.onContentFinished()

        }
    }

    /**
     * Only errors whose cause is a MediaCodec.CryptoException are shown to the user, and listeners
     * hear onDecryptionError only after the dialog's button is tapped; any other error just clears
     * the loading flag.
     */
    override fun onVideoPlayerError(exception: Exception?)
    {
        isLoadingVideo = false
        if (exception?.cause is MediaCodec.CryptoException) {
            val builder = AlertDialog.Builder(context)
            builder.setTitle(R.string.video_drm_error_title)
                    .setMessage(R.string.video_drm_error_description)
                    .setPositiveButton(R.string.info_dialog_dismiss) { dialog, _ ->
                        for (l in vhxVideoPlayerListeners) {
                            l.onDecryptionError()
                        }

                        dialog.dismiss()
                    }.show()
        }
    }

    override fun onVideoLoaded()
    {
        vhxVideoPlayerListeners.forEach { it.onVhxVideoPlayerReady(true, false) }
    }

    override fun onVideoPlayerSeeked(newTimecode: Long) {}

    override fun onVideoPlayerProgress(currentTimecode: Long)
    {
        // Example: at 130000 ms, seconds is 130, a multiple of 10, so the position is sent unless
        // 130 was the last second reported.
        playbackInfo?.let { info ->
            val seconds = TimeUnit.MILLISECONDS.toSeconds(currentTimecode)
            // Reports the play position every 10 seconds of non-live content
            if (!isLive && seconds != lastTimecode && (seconds % 10 == 0L)) {
                lastTimecode = seconds
                VimeoOTTApiClient.brandedProductApiClient.video(info.videoId).updatePlayState(currentTimecode, videoDuration)
            }
            // Example: for a 600000 ms video, 540000 / 600000 = 0.9 triggers the count, while a
            // zero duration never counts; the count is sent on a new thread with this player
            // passed along.
            synchronized(lastViewCountVideoId) {
                // Counts a view once 90% of the video has been played
                if (lastViewCountVideoId != info.videoId && videoDuration > 0L && (currentTimecode.toFloat() / videoDuration) >= 0.9) {
                    thread {
                        VHXApplication.getContentManager().sendViewCount(currentTimecode, this)
                    }
                }
            }
        }
    }

    override fun onVideoPlayerStartedBuffering()
    {
        isBuffering = true
    }

    override fun onVideoPlayerFinishedBuffering()
    {
        isBuffering = false
    }

    override fun onFullscreenStateChanged(isFullscreen: Boolean) {}

    override fun onSubtitleTrackChanged(currentSubtitleTrackIndex: Int) {}

    /**
     * When casting ends and the parent view is not on screen, the local player is removed before
     * listeners are told of the change.
     */
    override fun onCastStateChanged(isCasting: Boolean)
    {
        if (!isCasting && !parentView.isShown) {
            removeVideoPlayer()
        }
        for (l in vhxVideoPlayerListeners) {
            l.onCastStateChanged(isCasting)
        }
    }
}
