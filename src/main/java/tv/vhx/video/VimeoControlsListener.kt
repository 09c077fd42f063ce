/*
 * Reacts to events from the player controls by changing the VideoDetailFragment: its playlist
 * position, ended and started flags, player and action bar. Subtitle events look up the stored
 * track through VHXApplication.preferences. A button press builds a single-choice dialog whose
 * choice and dismiss listeners share one SubtitleSelection. When a video ends, the handler records
 * the play-next flag, uses the ended flag to skip repeat handling and resets play state on the UI
 * thread. It then moves to the next video or shuts the player down. Errors are filtered for live
 * streams, may open the subscription gate, and may retry playback without subtitles.
 */
package tv.vhx.video

import android.support.v7.app.AlertDialog
import com.valrebex.player.controls.ContinuousPopupView
import com.valrebex.player.controls.VimeoPlayerControls
import com.valrebex.player.core.PlaybackInfo
import com.valrebex.player.core.TextTrack
import com.valrebex.player.live.VHXLiveStreamPlaybackFailedException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.models.video.Video
import tv.vhx.extension.hideThumb
import tv.vhx.extension.isInPictureInPictureMode
import tv.vhx.extension.showThumb
import tv.vhx.extension.toHtml
import tv.vhx.ui.subscription.LaunchAnimation
import tv.vhx.ui.subscription.LaunchOptions
import tv.vhx.util.imaging.ImageHelper

/**
 * This listener is for information coming from the players controls. Such as fullscreen, video ended, next / previous media.
 */
class VimeoControlsListener(
    internal val fragment: VideoDetailFragment
) : VimeoPlayerControls.VimeoPlayerControlsListener {

    /**
     * Called when the continuous / up next popup is requesting information on the next media.
     */
    override fun setupContinuousPopupForNextMedia(continuousPopupView: ContinuousPopupView) {
        // At the last playlist entry getOrNull yields null, so nothing is fetched and the popup is
        // left as it is. The request is added to fragment.disposables, and errors are ignored.
        fragment.playlist.getOrNull(fragment.playlistPosition + 1)?.let {
            fragment.productApiClient.video(it.id).get()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                    },
                    onSuccess = { video ->
                        continuousPopupView.setTitle(video.name)
                        ImageHelper.load(continuousPopupView.getThumbnailImageView(), video.thumbnail.small)
                        continuousPopupView.setOnRemainingTimeUpdatedListener { second ->
                            val activity = fragment.activity

                            if (activity != null) {
                                // The count is wrapped in strong tags with the plural form for
                                // that count, placed into the title template and rendered as HTML;
                                // for 5 the inserted text reads "<strong>5 ...</strong>".
                                continuousPopupView.getDescriptionTextView().text = activity.resources.getString(R.string.continuous_playback_title).format("<strong>$second ${activity.resources.getQuantityString(R.plurals.seconds, second)}</strong>").toHtml()
                            }
                        }
                    }
                )
                .addTo(fragment.disposables)
        }
    }

    /**
     * Called when this video has subtitles and they are all loaded.
     */
    override fun onSubtitlesAvailable() {
        fragment.video?.id?.let { videoId ->
            fragment.player?.playbackInfo?.let { playbackInfo ->
                val closedCaptionTrack: TextTrack? = fragment.player?.textTracks?.firstOrNull { it.isClosedCaption }
                // The saved preference picks the track id from this video's id, its subtitles and
                // the first closed-caption track, if there is one.
                fragment.player?.selectedTextTrackId = VHXApplication.preferences.getTextTrackId(videoId, playbackInfo.subtitles, closedCaptionTrack)
            }
        }
    }

    /**
     * Called when this video has subtitles and the user has pressed the subtitle button.
     */
    override fun onSubtitlesButtonPressed() {
        fragment.context?.let { context ->
            val items = mutableListOf(VHXApplication.getString(R.string.video_select_subtitle_none))

            // Without a video id the let block ends here and no dialog is shown.
            val videoId = fragment.video?.id ?: return@let

            fragment.player?.textTracks?.let { textTracks ->
                for (textTrack in textTracks) {
                    items.add(textTrack.name)
                }

                val closedCaptionTrack: TextTrack? = fragment.player?.textTracks?.firstOrNull { it.isClosedCaption }

                val selectedSubtitleUri = fragment.player?.playbackInfo?.let { playbackInfo ->
                    VHXApplication.preferences.getTextTrackId(videoId, playbackInfo.subtitles, closedCaptionTrack)
                }

                // Item 0 is the "none" entry, so track i appears at row i + 1; if no track id
                // matches, indexOfFirst gives -1 and the row is 0 ("none").
                val initialChoice: Int = 1 + textTracks.indexOfFirst { it.id == selectedSubtitleUri }
                val selection = SubtitleSelection(textTracks, items, videoId, context, this)
                val builder = AlertDialog.Builder(context)
                builder.setTitle(R.string.video_select_subtitle_title)
                builder.setSingleChoiceItems(
                    items.toTypedArray<CharSequence>(),
                    initialChoice,
                    SubtitleChoiceListener(initialChoice, selection, items, videoId, context, this)
                ).create()
                // Both listeners receive the same initialChoice and SubtitleSelection instance.
                builder.setOnDismissListener(SubtitleDismissListener(initialChoice, selection, items, videoId, context, this))
                builder.show()
            }
        }
    }

    /**
     * Called when media has finished playing.
     */
    override fun onVideoEnded(hasEnded: Boolean, playNext: Boolean) {
        // The play-next flag is stored before the ended guard, so a repeated call still updates
        // it.
        fragment.shouldGoToNextVideo = playNext

        // The rest runs only once while ended stays true.
        if (fragment.ended) {
            return
        }

        fragment.ended = true

        // In picture-in-picture mode the video is marked ended but the player is not reset or
        // advanced.
        if (fragment.isInPictureInPictureMode()) {
            return
        }

        fragment.video?.let { resetPlayState(it) }

        // Advances only when a next entry exists: with 3 entries, position 1 moves to 2, while
        // position 2 takes the else branch.
        if (fragment.shouldGoToNextVideo && fragment.playlistPosition >= 0 && fragment.playlistPosition + 1 < fragment.playlist.size) {
            fragment.goToVideoOnPosition(fragment.playlistPosition + 1)
        } else {
            // In fixed fullscreen mode the controls are left as they are, because the activity is
            // sent back below.
            if (!fragment.fixedFullscreenMode) {
                fragment.player?.controls?.hideAllControls()
            }
            fragment.started = false
            fragment.resetPlayer()

            if (fragment.isFullscreen()) {
                fragment.player?.toggleFullscreen()
            }

            if (fragment.fixedFullscreenMode) {
                fragment.activity?.onBackPressed()
            }
        }
    }

    fun resetPlayState(video: Video) {
        // Posted to the UI thread; nothing runs if the fragment has no activity.
        fragment.activity?.runOnUiThread(ResetPlayStateRunnable(this, video))
    }

    /**
     * Player entered or left fullscreen.
     */
    override fun onFullscreen(fullscreen: Boolean) {
        fragment.refreshLayout(fullscreen)
        fragment.commentBox?.hideKeyboard()
    }

    /**
     * Asking player to go to next media.
     */
    override fun goToNextMedia() {
        fragment.goToVideoOnPosition(fragment.playlistPosition + 1)
    }

    /**
     * Asking player to go to previous media.
     */
    override fun goToPreviousMedia() {
        fragment.goToVideoOnPosition(fragment.playlistPosition - 1)
    }

    /**
     * The player's controls changed visibility.
     */
    override fun onControlsVisibilityChanged(isShowing: Boolean) {
        val isAd = fragment.player?.isDisplayingAd ?: false
        val isLiveStream = fragment.player?.isLive ?: false
        // The bar is shown when controls are visible outside picture-in-picture, or whenever the
        // error view is on screen, so errors keep their actions.
        val shouldShow = (fragment.isInPictureInPictureMode().not() && isShowing) || fragment.videoErrorView?.isShown == true

        // In normal mode minimize appears only outside fullscreen; in fixed fullscreen mode it
        // appears whenever shouldShow is true.
        fragment.videoActionBar?.setMinimizeButtonVisible(shouldShow && (fragment.fixedFullscreenMode || !fragment.isFullscreen()))
        fragment.videoActionBar?.setActionButtonsVisible(shouldShow && !isAd)
        fragment.videoActionBar?.setTitleVisible(shouldShow && isLiveStream && fragment.isFullscreen() && !isAd)

        // The outer seek bar thumb is shown only while controls are visible, outside
        // picture-in-picture and not loading.
        if (fragment.isInPictureInPictureMode() || isShowing.not() || fragment.isLoadingVideo) {
            fragment.outerSeekBar?.hideThumb()
        } else {
            fragment.outerSeekBar?.showThumb()
        }
    }

    override fun onError(ex: Exception) {

        // Only the live-stream playback failure exception goes on to logging and the error
        // message.
        if (fragment.player?.playbackInfo?.isLive == true && ex !is VHXLiveStreamPlaybackFailedException) {
            // For live streams only playback failures are handled.
            return
        }

        AnalyticsClient.logException(ex)
        val message = ex.message

        // A message containing 403 or 404 shows the minimize button, asks the home activity to
        // open the subscription gate with a slide animation and sends VhxPlayerServiceRequest;
        // handling then continues below.
        if (message != null && message.contains("403") || message?.contains("404") == true) {
            fragment.videoActionBar?.setMinimizeButtonVisible(true)
            fragment.homeActivity?.launchSubscriptionGateIfNeeded(fromUserAction = true, launchOptions = LaunchOptions(launchAnimation = LaunchAnimation.SLIDE))
            fragment.homeActivity?.requestVHXPlayerService(VhxPlayerServiceRequest)
        }

        // When the cause mentions vtt or srt, the same playback info is reloaded with an empty
        // subtitle list and started again.
        if (ex.cause?.message?.contains("vtt") == true || ex.cause?.message?.contains("srt") == true) {
            fragment.player?.playbackInfo?.let { playbackInfo ->
                fragment.player?.loadVideo(PlaybackInfo.Builder(playbackInfo).setSubtitles(listOf()).build())
                fragment.player?.startPlayback()
                // Returns from onError, so the error message is skipped after the retry.
                return
            }
        }

        // Reached for all other errors, including the 403/404 case above.
        fragment.showErrorMessage(ex)
    }
}
