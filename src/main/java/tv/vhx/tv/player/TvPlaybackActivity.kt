/*
 * Builds a TvPlaybackFragment from the intent extras and routes transport commands to it. A
 * MediaSessionCompat, created in onCreate and released in onDestroy, advertises play, pause, fast
 * forward, rewind, skip and seek, and maps each callback to an action. The onKeyDown method maps
 * the same commands from media keys, except seek. Each action goes through perform, which applies
 * it to the first attached TvPlaybackFragment and does nothing when there is none.
 */
package tv.vhx.tv.player

import android.os.Bundle
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent
import tv.vhx.tv.utils.BaseTvActivity
import tv.vhx.video.playback.Playlist

/**
 * Full-screen playback. The media session and the remote's media keys hand each transport command
 * to the playback fragment as a player action.
 */
class TvPlaybackActivity : BaseTvActivity<TvPlaybackFragment>() {

    /**
     * Set in onCreate; reading it before then throws.
     */
    lateinit var mediaSession: MediaSessionCompat
        private set

    override fun instantiateContentFragment(): TvPlaybackFragment {
        // "position" is an Int, or a Serializable Int? that may be null (no position).
        val position = (intent.getSerializableExtra("position") as? Int) ?: -1
        // A missing videoId gives -1, a missing autoPlay gives true, and a missing playlist gives
        // null.
        return TvPlaybackFragment.newInstance(intent.getLongExtra("videoId", -1L), position,
                intent.getParcelableExtra<Playlist>("playlist"), intent.getBooleanExtra("autoPlay", true))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mediaSession = MediaSessionCompat(this, "TvPlaybackActivity").apply {
            setCallback(object : MediaSessionCompat.Callback() {
                override fun onPlay() = perform(PlayAction)
                override fun onPause() = perform(PauseAction)
                override fun onFastForward() = perform(FastForwardAction)
                override fun onRewind() = perform(RewindAction)
                override fun onSkipToNext() = perform(SkipToNextAction)
                override fun onSkipToPrevious() = perform(SkipToPreviousAction)
                override fun onSeekTo(pos: Long) = perform(SeekToAction(pos))
            })
            // The declared actions match the callbacks above, so controllers offer only commands
            // the session handles.
            setPlaybackState(PlaybackStateCompat.Builder().setActions(PlaybackStateCompat.ACTION_PLAY
                    or PlaybackStateCompat.ACTION_PAUSE or PlaybackStateCompat.ACTION_FAST_FORWARD
                    or PlaybackStateCompat.ACTION_REWIND or PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                    or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or PlaybackStateCompat.ACTION_SEEK_TO).build())
            // The session receives transport commands only while it is active.
            isActive = true
        }
    }

    /** The remote's media keys, when nothing on screen took them. */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The action objects serve as functions of TvPlaybackFragment, the same ones the session
        // callbacks use.
        val action: ((TvPlaybackFragment) -> Unit)? = when (keyCode) {
            KeyEvent.KEYCODE_MEDIA_PLAY -> PlayAction
            KeyEvent.KEYCODE_MEDIA_PAUSE -> PauseAction
            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> FastForwardAction
            KeyEvent.KEYCODE_MEDIA_REWIND -> RewindAction
            KeyEvent.KEYCODE_MEDIA_NEXT -> SkipToNextAction
            KeyEvent.KEYCODE_MEDIA_PREVIOUS -> SkipToPreviousAction
            else -> null
        }
        // A mapped key is consumed and returns true even when no fragment is attached. Other keys
        // fall through to the default handling.
        return action?.let { perform(it); true } ?: super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        // The session is released before super.onDestroy, so no command arrives while the activity
        // is torn down.
        mediaSession.release()
        super.onDestroy()
    }

    private fun perform(action: (TvPlaybackFragment) -> Unit) {
        // With no TvPlaybackFragment attached, the action is dropped.
        supportFragmentManager.fragments.filterIsInstance<TvPlaybackFragment>().firstOrNull()?.let(action)
    }
}
