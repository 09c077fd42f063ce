/*
 * Builds an overlay from a centred button bar, a bottom message line and a full-size "up next"
 * popup, and drives it from player callbacks that it registers for itself in the constructor. Each
 * button tap acts on the player or tells the app listener, then restarts the auto-hide timer. A
 * tap on the overlay toggles the bar. Player events refresh the play/pause icon, the outer seek
 * bar, the buffering spinner and the message. The end of a video either starts the countdown popup
 * or reports the end to the app, and setConfig and setProfile decide which buttons appear.
 */
package com.valrebex.player.controls

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.valrebex.player.core.VimeoVideoPlayer
import com.valrebex.player.core.VimeoVideoPlayerAdListener
import com.valrebex.player.core.VimeoVideoPlayerListener
import com.valrebex.player.vhx.model.VHXVideoInfo
import tv.vhx.R

/**
 * The control overlay of a player: play/pause, previous/next, subtitles and fullscreen buttons, the
 * outer seek bar, live event texts and the "up next" countdown at the end. A tap shows or hides it.
 */
class VimeoPlayerControls(private val player: VimeoVideoPlayer, context: Context) : FrameLayout(context),
    VimeoVideoPlayerListener, VimeoVideoPlayerAdListener {

    /**
     * What the app hears from the controls. Each method has an empty default.
     */
    interface VimeoPlayerControlsListener {
        fun onNextVideoSelected() {}
        fun onPreviousVideoSelected() {}
        fun setupContinuousPopupForNextMedia(continuousPopupView: ContinuousPopupView) {}
        fun onSubtitlesAvailable() {}
        fun onSubtitlesButtonPressed() {}
        fun onVideoEnded(hasEnded: Boolean, playNext: Boolean) {}
        fun onFullscreen(fullscreen: Boolean) {}
        fun goToNextMedia() {}
        fun goToPreviousMedia() {}
        fun onControlsVisibilityChanged(isShowing: Boolean) {}
        fun onError(ex: Exception) {}
    }

    companion object {
        /**
         * The bar hides 3000 ms after the last tap or show, but only while the player is playing.
         */
        private const val AUTO_HIDE_DELAY = 3000L
        /**
         * The countdown reports 5, 4, 3, 2, 1 and 0 one second apart, so the next video is
         * requested about five seconds after the end.
         */
        private const val COUNTDOWN_SECONDS = 5
    }

    private var listener: VimeoPlayerControlsListener? = null
    private var config: VimeoPlayerControlsConfig? = null
    private var profile = VimeoPlayerControlProfile.DEFAULT
    private var bufferingSpinner: View? = null
    /**
     * Decides what an overlay tap does, and lets the app listener hear only real visibility
     * changes rather than every hide or show call.
     */
    private var showing = true
    /**
     * Holds nothing but the pending auto-hide, so clearing all its callbacks cancels just that
     * timer.
     */
    private val hideHandler = Handler(Looper.getMainLooper())

    private val bar = LinearLayout(context).apply { gravity = Gravity.CENTER }
    private val previousButton = imageButton(android.R.drawable.ic_media_previous, R.string.player_previous) { listener?.onPreviousVideoSelected() }
    private val playPauseButton = imageButton(android.R.drawable.ic_media_play, R.string.player_play) {
        // The icon is not changed here; it follows from the paused, resumed or started callback,
        // each of which calls updateButtons.
        if (player.isPlaying) player.pause() else player.play()
    }
    private val nextButton = imageButton(android.R.drawable.ic_media_next, R.string.player_next) { listener?.onNextVideoSelected() }
    private val subtitlesButton = textButton(R.string.player_subtitles) { listener?.onSubtitlesButtonPressed() }
    /**
     * The new state comes back through onFullscreenStateChanged, which passes it on to the app
     * listener.
     */
    private val fullscreenButton = textButton(R.string.player_fullscreen) { player.toggleFullscreen() }
    private val message = TextView(context).apply {
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
        visibility = View.GONE
    }
    /**
     * Tapping the popup cancels the pending tick, so the countdown's own end callback never runs
     * and the app hears goToNextMedia instead of onVideoEnded.
     */
    val continuousPopupView = ContinuousPopupView(context).apply {
        visibility = View.GONE
        setOnClickListener {
            cancel()
            visibility = View.GONE
            listener?.goToNextMedia()
        }
    }

    init {
        player.addVideoPlayerListener(this)
        player.addVideoPlayerAdListener(this)
        listOf(previousButton, playPauseButton, nextButton, subtitlesButton, fullscreenButton).forEach { bar.addView(it) }
        subtitlesButton.visibility = View.GONE
        addView(bar, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(message, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        addView(continuousPopupView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // The overlay itself stays visible when only the bar hides, so a later tap still lands
        // here and brings the bar back.
        setOnClickListener { if (showing) hideControls() else showAllControls() }
        // With no config yet, the previous and next buttons start hidden until setConfig is
        // called.
        updateButtons()
    }

    private fun imageButton(icon: Int, description: Int, onClick: () -> Unit) = ImageButton(context).apply {
        setImageResource(icon)
        setBackgroundColor(Color.TRANSPARENT)
        contentDescription = context.getString(description)
        // Every button tap restarts the auto-hide timer after its action has run.
        setOnClickListener { onClick(); scheduleHide() }
    }

    private fun textButton(text: Int, onClick: () -> Unit) = TextView(context).apply {
        setText(text)
        setTextColor(Color.WHITE)
        setPadding(24, 24, 24, 24)
        setOnClickListener { onClick(); scheduleHide() }
    }

    fun setControlsListener(listener: VimeoPlayerControlsListener?) {
        this.listener = listener
    }

    fun setConfig(config: VimeoPlayerControlsConfig) {
        this.config = config
        // Only user drags seek. Progress set from player callbacks arrives with fromUser false, so
        // it never seeks back. Both progress and max are in milliseconds.
        config.seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) player.seekTo(progress.toLong())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        updateButtons()
    }

    fun setProfile(profile: VimeoPlayerControlProfile) {
        this.profile = profile
        updateButtons()
    }

    fun setCustomBufferingSpinner(spinner: View?) {
        bufferingSpinner = spinner
    }

    private fun updateButtons() {
        previousButton.visibility = if (config?.hasPrevious == true) View.VISIBLE else View.GONE
        nextButton.visibility = if (config?.hasNext == true) View.VISIBLE else View.GONE
        // FIXED_FULLSCREEN removes the toggle; the other profile shows it.
        fullscreenButton.visibility = if (profile == VimeoPlayerControlProfile.FIXED_FULLSCREEN) View.GONE else View.VISIBLE
        // Read once so that the icon and the spoken description agree.
        val playing = player.isPlaying
        playPauseButton.setImageResource(if (playing) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play)
        playPauseButton.contentDescription = context.getString(if (playing) R.string.player_pause else R.string.player_play)
    }

    private fun scheduleHide() {
        // Any earlier pending hide is dropped first, so only the latest call counts. While paused
        // nothing is posted, and the bar stays up.
        hideHandler.removeCallbacksAndMessages(null)
        if (player.isPlaying) hideHandler.postDelayed({ hideControls() }, AUTO_HIDE_DELAY)
    }

    private fun hideControls() {
        // Only the bar hides; the overlay keeps taking taps.
        bar.visibility = View.INVISIBLE
        if (showing) {
            showing = false
            listener?.onControlsVisibilityChanged(false)
        }
    }

    fun hideAllControls() {
        // Cancels the pending hide, marks the bar hidden, then makes the whole overlay invisible,
        // including the popup and the message.
        hideHandler.removeCallbacksAndMessages(null)
        hideControls()
        visibility = View.INVISIBLE
    }

    fun showAllControls() {
        visibility = View.VISIBLE
        bar.visibility = View.VISIBLE
        updateButtons()
        if (!showing) {
            showing = true
            listener?.onControlsVisibilityChanged(true)
        }
        // Armed last, after the buttons are refreshed; it does nothing while the player is paused.
        scheduleHide()
    }

    /** Takes the overlay away until the next video starts. */
    fun hide() {
        // Unlike hideAllControls, this also stops a running countdown and hides the outer seek
        // bar. onVideoPlayerStarted shows the seek bar again for a video that is not live.
        hideAllControls()
        continuousPopupView.cancel()
        continuousPopupView.visibility = View.GONE
        config?.seekBar?.visibility = View.INVISIBLE
    }

    private fun showMessage(text: String?) {
        message.text = text
        message.visibility = if (text == null) View.GONE else View.VISIBLE
    }

    // region VimeoVideoPlayerListener

    override fun onLoadingVideo() {
        // A live event that is not on air has nothing to load.
        bufferingSpinner?.visibility = if (player.playbackInfo?.uri != null) View.VISIBLE else View.INVISIBLE
    }

    /** Tells where a live event stands: scheduled (or not started), on air, or ended. */
    fun showLiveStatus(status: VHXVideoInfo.LiveStatus?) {
        // STARTED clears the message and ENDED shows the completion text. Null or any other status
        // shows the scheduled-time text, and with no config the message is cleared.
        showMessage(when (status) {
            VHXVideoInfo.LiveStatus.STARTED -> null
            VHXVideoInfo.LiveStatus.ENDED -> config?.liveEventCompleteText
            else -> config?.scheduledTimeText
        })
    }

    override fun onTracksLoaded() {
        // The button appears only when the player has at least one text track, and only then is
        // the app told.
        val hasText = !player.textTracks.isNullOrEmpty()
        subtitlesButton.visibility = if (hasText) View.VISIBLE else View.GONE
        if (hasText) listener?.onSubtitlesAvailable()
    }

    override fun onVideoPlayerStarted() {
        bufferingSpinner?.visibility = View.INVISIBLE
        showMessage(null)
        continuousPopupView.visibility = View.GONE
        config?.seekBar?.apply {
            // Set again each time a video starts, in milliseconds: a 95-second video gives max
            // 95000. A live stream hides the bar instead.
            max = player.videoDuration.toInt()
            visibility = if (player.isLive) View.INVISIBLE else View.VISIBLE
        }
        showAllControls()
    }

    /**
     * A pause shows the controls, and because the player no longer plays, no hide timer is armed,
     * so they stay up.
     */
    override fun onVideoPlayerPaused() {
        updateButtons()
        showAllControls()
    }

    override fun onVideoPlayerResumed() {
        updateButtons()
        scheduleHide()
    }

    override fun onVideoPlayerFinished() {
        updateButtons()
        // A live stream never offers the next video: it shows the completion text and reports the
        // end with playNext false.
        if (player.isLive) {
            showMessage(config?.liveEventCompleteText)
            listener?.onVideoEnded(true, false)
            return
        }
        val config = config
        if (config != null && config.continuousPlayback && config.hasNext) {
            continuousPopupView.visibility = View.VISIBLE
            // The app fills the popup before the countdown starts, so a remaining-time listener it
            // sets hears every tick from 5 down.
            listener?.setupContinuousPopupForNextMedia(continuousPopupView)
            // If the countdown reaches 0 without a tap, the popup closes and the app hears
            // onVideoEnded with playNext true.
            continuousPopupView.startCountdown(COUNTDOWN_SECONDS) {
                continuousPopupView.visibility = View.GONE
                listener?.onVideoEnded(true, true)
            }
        } else {
            // Without a config, continuous playback or a next video, the end is reported with
            // playNext false.
            listener?.onVideoEnded(true, false)
        }
    }

    override fun onVideoPlayerError(exception: Exception?) {
        bufferingSpinner?.visibility = View.INVISIBLE
        // The app's onError always receives an exception, even when the player passes null.
        listener?.onError(exception ?: Exception("Playback failed"))
    }

    override fun onVideoLoaded() {}

    override fun onVideoPlayerSeeked(newTimecode: Long) {
        // Seek and progress both move the outer bar. Setting it here does not seek, because
        // fromUser is false.
        config?.seekBar?.progress = newTimecode.toInt()
    }

    override fun onVideoPlayerProgress(currentTimecode: Long) {
        config?.seekBar?.progress = currentTimecode.toInt()
    }

    override fun onVideoPlayerStartedBuffering() {
        bufferingSpinner?.visibility = View.VISIBLE
    }

    override fun onVideoPlayerFinishedBuffering() {
        bufferingSpinner?.visibility = View.INVISIBLE
    }

    override fun onFullscreenStateChanged(isFullscreen: Boolean) {
        listener?.onFullscreen(isFullscreen)
    }

    override fun onSubtitleTrackChanged(currentSubtitleTrackIndex: Int) {}

    override fun onCastStateChanged(isCasting: Boolean) {}

    // endregion

    // region VimeoVideoPlayerAdListener

    override fun onVideoPlayerAdTapped() {}

    /**
     * Only the bar hides during an ad; finishing or skipping the ad shows the controls again.
     */
    override fun onVideoPlayerAdStarted() {
        hideControls()
    }

    override fun onVideoPlayerAdFinished() {
        showAllControls()
    }

    override fun onVideoPlayerAdError(exception: Exception) {}

    override fun onVideoPlayerAdSkipped() {
        showAllControls()
    }

    // endregion
}
