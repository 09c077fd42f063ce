package tv.vhx.video.playback

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.net.Uri
import android.widget.FrameLayout
import com.valrebex.player.chromecast.CastManager
import com.valrebex.player.core.PlaybackInfo
import com.valrebex.player.live.VHXLiveStreamManager
import com.valrebex.player.live.loadVHXLiveVideo
import com.valrebex.player.vhx.model.CONTENT_TYPE_TRAILER
import com.valrebex.player.vhx.model.VHXVideoInfo
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers
import com.valrebex.player.core.Subtitle
import java.io.File
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.video.ResolutionComparator
import tv.vhx.branded.brandedProductApiClient

/**
 * Owns the one video player of the app, bound by the player activities. getPlayerFor puts a player
 * in the given container and loads the track: the downloaded file when the video was downloaded,
 * else the best stream file of the video (or the cast session's media).
 */
class VHXPlayerService : Service() {

    companion object {
        /** Streams play the tallest file up to 1080p. */
        private const val STREAM_RESOLUTION_THRESHOLD = 1080
    }

    /** Why a playback request failed. */
    sealed class Reason : Exception() {
        /** The video is downloaded but its file is gone. */
        object FileNotFound : Reason()
    }

    /** The player for a track and the request that completes once the media is being loaded. */
    class PlayerRequest(val player: VHXVideoPlayer?, val playbackRequest: Completable)

    inner class LocalBinder : Binder() {
        val service: VHXPlayerService get() = this@VHXPlayerService
    }

    private val binder = LocalBinder()

    var currentPlayer: VHXVideoPlayer? = null
        private set
    private var liveStream: VHXLiveStreamManager? = null

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onDestroy() {
        destroyPlayer()
        super.onDestroy()
    }

    fun getPlayerFor(trackInfo: TrackInfo, container: FrameLayout, isCast: Boolean, castPlaybackInfo: PlaybackInfo?): PlayerRequest {
        val player = currentPlayer?.takeIf { it.parentView === container }
            ?: VHXVideoPlayer(container.context, container).also {
                destroyPlayer()
                currentPlayer = it
            }
        if (isCast) {
            CastManager.getInstance(this).setPlaybackInfo(castPlaybackInfo)
            return PlayerRequest(player, Completable.fromAction { player.syncWithCast() }.subscribeOn(AndroidSchedulers.mainThread()))
        }
        val request = playbackInfoFor(trackInfo)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { info ->
                if (player !== currentPlayer) return@doOnSuccess
                if (trackInfo.isLiveStream) {
                    liveStream?.stop()
                    liveStream = player.loadVHXLiveVideo(VHXVideoInfo(trackInfo.trackID), { liveInfo -> liveInfo(trackInfo, info, liveInfo) }) { event ->
                        if (event is VHXLiveStreamManager.LiveEvent.StatusChanged) player.controls?.showLiveStatus(event.status)
                    }
                } else {
                    player.loadVideo(info)
                    player.startPlayback()
                }
            }
            .ignoreElement()
        return PlayerRequest(player, request)
    }

    fun destroyPlayer() {
        liveStream?.stop()
        liveStream = null
        currentPlayer?.removeVideoPlayer()
        currentPlayer = null
    }

    /**
     * A live stream plays only once started. A stream that had no file yet when the screen opened
     * is asked for it when a status poll finds it started (the poll builds this off the main thread).
     */
    private fun liveInfo(trackInfo: TrackInfo, info: PlaybackInfo, liveInfo: VHXVideoInfo): PlaybackInfo =
        PlaybackInfo.Builder(info).setLive(true)
            .setUri(if (liveInfo.liveStatus != VHXVideoInfo.LiveStatus.STARTED) null
                else info.uri ?: streamUrl(trackInfo).onErrorReturnItem("").blockingGet().ifEmpty { null })
            .build()

    /**
     * The track's media with its start time and subtitles. The screen may ask before its play-state
     * and subtitle requests came back; then they are fetched here (a trailer starts at 0).
     */
    private fun playbackInfoFor(trackInfo: TrackInfo): Single<PlaybackInfo> {
        val api = VimeoOTTApiClient.brandedProductApiClient.video(trackInfo.trackID)
        val initialTime = if (trackInfo.initialTimecode > 0L || trackInfo.isLiveStream || trackInfo.contentType == CONTENT_TYPE_TRAILER) {
            Single.just(trackInfo.initialTimecode)
        } else {
            api.playState().map { it.timeCode ?: 0L }.onErrorReturnItem(0L)
        }
        // a completed download plays with the subtitle files downloaded beside it
        val offline = offlineFile(trackInfo.trackID).cache()
        val subtitles = offline.flatMapSingleElement { VimeoOTTApiClient.offlineContentApi.getSubtitles(trackInfo.trackID) }
            .map { list -> list.filter { it.completed }.map { it.toSubtitle() } }
            .switchIfEmpty(
                if (trackInfo.subtitles.isNotEmpty()) Single.just(trackInfo.subtitles)
                else api.subtitles().map { list -> list.map { it.toSubtitle() } }.onErrorReturnItem(listOf()))
        // A live stream that has not started may have no file yet.
        val stream = if (trackInfo.isLiveStream) streamUrl(trackInfo).onErrorReturnItem("") else streamUrl(trackInfo)
        return Single.zip(offline.switchIfEmpty(stream), initialTime, subtitles,
            Function3<String, Long, List<Subtitle>, PlaybackInfo> { uri, time, subs ->
                PlaybackInfo.Builder()
                    .setVideoId(trackInfo.trackID)
                    .setTitle(trackInfo.trackTitle)
                    .setLive(trackInfo.isLiveStream)
                    .setUri(uri.ifEmpty { null })
                    .setInitialTime(time)
                    .setSubtitles(subs)
                    .build()
            })
    }

    /** The downloaded file of a completed download; FileNotFound when it is gone. */
    private fun offlineFile(videoId: Long): Maybe<String> =
        VimeoOTTApiClient.offlineContentApi.get(videoId)
            .onErrorComplete()
            .filter { it.isCompleted }
            .map { offlineVideo ->
                val path = offlineVideo.path
                if (path == null || !File(path).exists()) throw Reason.FileNotFound
                Uri.fromFile(File(path)).toString()
            }

    private fun streamUrl(trackInfo: TrackInfo): Single<String> {
        trackInfo.trackURI?.let { return Single.just(it) }
        return VimeoOTTApiClient.brandedProductApiClient.video(trackInfo.trackID).get()
            .map { video ->
                video.embedded?.files.orEmpty()
                    .sortedWith(ResolutionComparator(STREAM_RESOLUTION_THRESHOLD))
                    .firstNotNullOfOrNull { it.links?.source?.href }
                    ?: throw IllegalStateException("video ${trackInfo.trackID} has no file")
            }
    }
}
