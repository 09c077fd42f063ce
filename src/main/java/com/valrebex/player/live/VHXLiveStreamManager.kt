package com.valrebex.player.live

import android.os.Handler
import android.os.Looper
import com.valrebex.player.core.PlaybackInfo
import com.valrebex.player.core.VimeoVideoPlayer
import com.valrebex.player.core.VimeoVideoPlayerListener
import com.valrebex.player.vhx.model.VHXVideoInfo

/**
 * Plays a live stream: a started stream is loaded and played at once; a pending one is loaded
 * without media (the controls show when it is scheduled) and its status is polled until it starts
 * or ends. Failures reach the player's listeners as VHXLiveStreamPlaybackFailedException.
 */
class VHXLiveStreamManager(
    private val player: VimeoVideoPlayer,
    private val messageHandler: ((LiveEvent) -> Unit)?
) : VimeoVideoPlayerListener {

    /** What happened to the stream. */
    sealed class LiveEvent {
        class StatusChanged(val status: VHXVideoInfo.LiveStatus?) : LiveEvent()
        class Failed(val exception: VHXLiveStreamPlaybackFailedException) : LiveEvent()
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private var buildPlaybackInfo: ((VHXVideoInfo) -> PlaybackInfo)? = null
    private var statusTask: VHXLiveVideoStatusTask? = null
    private var stopped = false

    fun setOnBuildingPlaybackInfo(callback: ((VHXVideoInfo) -> PlaybackInfo)?) {
        buildPlaybackInfo = callback
    }

    fun loadVHXVideo(videoInfo: VHXVideoInfo) {
        load(videoInfo, (buildPlaybackInfo ?: return)(videoInfo))
    }

    private fun load(videoInfo: VHXVideoInfo, playbackInfo: PlaybackInfo) {
        statusTask?.stop()
        statusTask = null
        messageHandler?.invoke(LiveEvent.StatusChanged(videoInfo.liveStatus))
        player.loadVideo(playbackInfo)
        when (videoInfo.liveStatus) {
            VHXVideoInfo.LiveStatus.STARTED -> player.startPlayback()
            VHXVideoInfo.LiveStatus.ENDED -> player.removeVideoPlayerListener(this)
            else -> statusTask = VHXLiveVideoStatusTask(videoInfo) { result ->
                // Built on the task's thread: building may fetch the stream's address.
                val info = (result as? VHXLiveVideoStatusTask.Result.Success)?.let { buildPlaybackInfo?.invoke(it.vhxVideoInfo) }
                mainHandler.post { onStatusResult(result, info) }
            }.also { it.start() }
        }
    }

    /** Stops polling once the player is let go; a status that is still on its way is dropped. */
    fun stop() {
        stopped = true
        statusTask?.stop()
        player.removeVideoPlayerListener(this)
    }

    private fun onStatusResult(result: VHXLiveVideoStatusTask.Result, playbackInfo: PlaybackInfo?) {
        if (stopped) return
        when (result) {
            is VHXLiveVideoStatusTask.Result.Success -> playbackInfo?.let { load(result.vhxVideoInfo, it) }
            is VHXLiveVideoStatusTask.Result.Failure -> {
                val exception = VHXLiveStreamPlaybackFailedException("live status not available", result.throwable)
                messageHandler?.invoke(LiveEvent.Failed(exception))
                player.notifyError(exception)
            }
        }
    }

    override fun onVideoPlayerError(exception: Exception?) {
        statusTask?.stop()
    }

    override fun onLoadingVideo() {}
    override fun onTracksLoaded() {}
    override fun onVideoPlayerStarted() {}
    override fun onVideoPlayerPaused() {}
    override fun onVideoPlayerResumed() {}
    override fun onVideoPlayerFinished() {
        statusTask?.stop()
    }
    override fun onVideoLoaded() {}
    override fun onVideoPlayerSeeked(newTimecode: Long) {}
    override fun onVideoPlayerProgress(currentTimecode: Long) {}
    override fun onVideoPlayerStartedBuffering() {}
    override fun onVideoPlayerFinishedBuffering() {}
    override fun onFullscreenStateChanged(isFullscreen: Boolean) {}
    override fun onSubtitleTrackChanged(currentSubtitleTrackIndex: Int) {}
    override fun onCastStateChanged(isCasting: Boolean) {}
}
