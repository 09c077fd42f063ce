/*
 * Loads a video by id and hands it to a PlaybackTransportControlGlue over MediaPlayerAdapter. The
 * start method sets the controls row, attaches the glue host for the first video and only swaps
 * the row after that. It then sets the first file's source link as the data source and plays when
 * prepared, unless autoPlay is false. The glue's next and previous buttons and the public skip
 * methods step through the playlist and load again. Once prepared, the player seeks to the video's
 * saved time code, and each prepared pause sends the position and duration to the API.
 */
package tv.vhx.tv.player

import android.net.Uri
import android.os.Bundle
import android.support.v17.leanback.app.VideoSupportFragment
import android.support.v17.leanback.app.VideoSupportFragmentGlueHost
import android.support.v17.leanback.media.MediaPlayerAdapter
import android.support.v17.leanback.media.PlaybackTransportControlGlue
import android.support.v17.leanback.widget.PlaybackControlsRow
import android.support.v17.leanback.widget.PlaybackRowPresenter
import android.support.v17.leanback.widget.PlaybackTransportRowPresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.video.Video
import tv.vhx.branded.BrandedManager
import tv.vhx.extension.addToContainer
import tv.vhx.video.playback.Playlist

/**
 * Plays a video, or a playlist from a position, with leanback's transport controls over the
 * framework MediaPlayer. The controls row describes the playing Video.
 */
class TvPlaybackFragment : VideoSupportFragment() {

    private val disposables = CompositeDisposable()
    /**
     * Created in onCreate, before any other method here uses it.
     */
    private lateinit var glue: PlaybackTransportControlGlue<MediaPlayerAdapter>

    /**
     * Null until the first load succeeds; it changes on each skip.
     */
    var video: Video? = null
        private set
    /**
     * The playlist and the index of the current video in it. They are null and -1 when playback
     * started from a single video.
     */
    private var playlist: Playlist? = null
    private var position = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        glue = object : PlaybackTransportControlGlue<MediaPlayerAdapter>(activity, MediaPlayerAdapter(activity)) {
            override fun onCreateRowPresenter(): PlaybackRowPresenter =
                    (super.onCreateRowPresenter() as PlaybackTransportRowPresenter).apply { setDescriptionPresenter(DescriptionPresenter()) }

            // The glue's next and previous controls route to playlist stepping instead of the
            // glue's own handling.
            override fun next() = skipToNext()
            override fun previous() = skipToPrevious()

            /** A video starts at its play state; pausing (also on leaving) saves the play state. */
            override fun onPreparedStateChanged() {
                // A video without a play state or time code starts where the player starts it.
                if (isPrepared) video?.playState?.timeCode?.let { playerAdapter.seekTo(it) }
                super.onPreparedStateChanged()
            }

            override fun pause() {
                super.pause()
                // Saves only when a video is loaded and the player is prepared, so a pause before
                // preparation sends nothing.
                video?.takeIf { isPrepared }?.let { VimeoOTTApiClient.product(BrandedManager.brandedProduct).video(it.id).updatePlayState(currentPosition, duration) }
            }
        }
        // Lets the transport row's seek bar move the playhead.
        glue.isSeekEnabled = true
        playlist = arguments?.getParcelable(PLAYLIST)
        position = arguments?.getInt(POSITION, -1) ?: -1
        // A missing id gives -1, which is still requested from the API.
        load(arguments?.getLong(VIDEO_ID, -1L) ?: -1L)
    }

    override fun onPause() {
        super.onPause()
        // Pausing when the fragment leaves the screen goes through the overridden pause, which
        // saves the play state.
        glue.pause()
    }

    override fun onDestroy() {
        // Cancels any pending load, so a late response does not call start after destroy.
        disposables.clear()
        super.onDestroy()
    }

    private fun load(videoId: Long) {
        VimeoOTTApiClient.product(BrandedManager.brandedProduct).video(videoId).get()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = {
                            VHXApplication.showToast(R.string.video_could_not_load_details)
                            activity?.finish()
                        },
                        onSuccess = { start(it) }
                ).addToContainer(disposables)
    }

    private fun start(video: Video) {
        this.video = video
        glue.controlsRow = PlaybackControlsRow(video)
        // The host is attached once. Later videos, loaded by a skip, replace the playback row on
        // the existing host.
        if (glue.host == null) {
            glue.host = VideoSupportFragmentGlueHost(this)
        } else {
            glue.host.setPlaybackRow(glue.controlsRow)
        }
        // Uses the first file's source href. The data source is null when any link in that chain
        // is missing.
        glue.playerAdapter.setDataSource(video.embedded?.files?.firstOrNull()?.links?.source?.href?.let { Uri.parse(it) })
        // A missing AUTO_PLAY counts as true.
        if (arguments?.getBoolean(AUTO_PLAY, true) != false) {
            glue.playWhenPrepared()
        }
    }

    fun play() = glue.play()

    fun pause() = glue.pause()

    /**
     * Fast forward is not clamped here. Rewind stops at 0: at 4000 ms it goes to 0, and at 25000
     * ms it goes to 15000 ms.
     */
    fun fastForward() = seekTo(glue.currentPosition + SKIP_MS)

    fun rewind() = seekTo(maxOf(0L, glue.currentPosition - SKIP_MS))

    fun seekTo(pos: Long) = glue.playerAdapter.seekTo(pos)

    /** The next playlist entry; nothing past the end. */
    fun skipToNext() = skipTo(position + 1)

    /**
     * From index 0 or -1 the target is negative, getOrNull returns null, and nothing changes.
     */
    fun skipToPrevious() = skipTo(position - 1)

    private fun skipTo(index: Int) {
        // No playlist or an index out of range leaves position and video unchanged. For example,
        // at index 2 of a three-entry playlist, skipToNext asks for 3 and does nothing. The index
        // moves only once an entry exists, before the load completes.
        val entry = playlist?.getOrNull(index) ?: return
        position = index
        load(entry.id)
    }

    companion object {
        private const val VIDEO_ID = "TvPlaybackFragment.VideoId"
        private const val POSITION = "TvPlaybackFragment.Position"
        private const val PLAYLIST = "TvPlaybackFragment.Playlist"
        private const val AUTO_PLAY = "TvPlaybackFragment.AutoPlay"
        /**
         * Each fast forward or rewind moves 10 seconds.
         */
        private const val SKIP_MS = 10_000L

        fun newInstance(videoId: Long, position: Int, playlist: Playlist?, autoPlay: Boolean) = TvPlaybackFragment().apply {
            arguments = Bundle().apply {
                putLong(VIDEO_ID, videoId)
                putInt(POSITION, position)
                putParcelable(PLAYLIST, playlist)
                putBoolean(AUTO_PLAY, autoPlay)
            }
        }
    }
}
