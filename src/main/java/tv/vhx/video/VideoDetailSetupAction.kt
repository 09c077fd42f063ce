/*
 * Fills the video detail screen from the fragment's current video and the launch arguments, and
 * does nothing when there is no video. It first decides autoplay and fullscreen, then sets the
 * title, subtitle, description and action bar buttons. Next it builds the comment box and pager
 * and loads the thumbnail through ThumbnailBitmapTarget. Finally it either starts playback or
 * dispatches the authorized PLAYBACK action.
 */
package tv.vhx.video

import android.os.Bundle
import android.view.View
import tv.vhx.VHXApplication
import tv.vhx.api.models.item.descriptionHtml
import tv.vhx.api.models.item.descriptionPlainText
import tv.vhx.api.models.video.formattedDurationAndDate
import tv.vhx.permission.PermissionManager
import tv.vhx.tvod.PurchaseManager
import tv.vhx.util.imaging.ImageHelper

internal class VideoDetailSetupAction(
    val fragment: VideoDetailFragment,
    val args: Bundle?,
    val videoInfoContainer: View?) : () -> Unit {
    override fun invoke() {
        fragment.video?.let { video ->
            val hasPermission = PermissionManager.hasPermission(video)
            // Autoplay needs permission; when the extra is absent, the stored autoplay preference
            // is the default, and a null Bundle gives false.
            val autoplay = hasPermission && args?.getBoolean(VideoDetailFragment.AUTOPLAY_EXTRA,
                VHXApplication.preferences.autoplay) == true
            val fullscreen = args?.getBoolean(VideoDetailFragment.FULLSCREEN_EXTRA, false) == true
            // If Chromecast is already playing this same video, autoPlay is forced on even without
            // permission or the extra.
            fragment.autoPlay = autoplay || fragment.isVideoPlayingOnChromecast(video.id)
            // Example: autoplay true and fullscreen true but connected to Chromecast gives false,
            // so fullscreen waits.
            fragment.shouldGoFullscreen = fragment.autoPlay && fullscreen && !fragment.isConnectedToChromecast()

            fragment.infoTitle?.text = video.name
            fragment.infoSubtitle?.text = video.formattedDurationAndDate

            // A blank plain-text description hides the view; otherwise the HTML form is shown,
            // collapsed to two lines.
            if (video.descriptionPlainText.isBlank()) {
                fragment.descriptionView?.visibility = View.GONE
            } else {
                fragment.descriptionView?.let { descriptionView ->
                    descriptionView.visibility = View.VISIBLE
                    descriptionView.setDescriptionHtml(video.descriptionHtml)
                    descriptionView.maxLines = 2
                }
            }

            val purchaseVideo = PurchaseManager.isPurchaseVideo(video)
            fragment.videoActionBar?.let { actionBar ->
                actionBar.setTitle(video.name)
                // Watchlist is disabled in fixed fullscreen mode or for purchase videos; sync is
                // disabled for live streams or in fixed fullscreen mode.
                actionBar.setWatchListButtonEnabled(!fragment.fixedFullscreenMode && !purchaseVideo)
                actionBar.setSyncButtonEnabled(!video.isLiveStream && !fragment.fixedFullscreenMode)
                actionBar.setActionButtonsVisible(true)
                // Minimize hides only when auto fullscreen is set outside fixed fullscreen mode.
                actionBar.setMinimizeButtonVisible(fragment.fixedFullscreenMode || !fragment.shouldGoFullscreen)
                actionBar.setSyncButtonVisible(!fragment.hideTopControls && !video.isLiveStream)
                actionBar.setVideo(video)
                // Without a default argument, getBoolean yields false when the extra is absent.
                val hideWatchlist = args?.getBoolean(VideoDetailFragment.NO_WATCHLIST_EXTRA) == true
                // The selected state follows my-list membership; in any excluded case the button
                // is hidden instead.
                if (!hideWatchlist && !fragment.hideTopControls && !fragment.fixedFullscreenMode) {
                    actionBar.setWatchlistButtonSelected(fragment.productApiClient.myListManager.isOnMyList(video))
                } else {
                    actionBar.setWatchlistButtonVisible(false)
                }

                val hideShare = args?.getBoolean(VideoDetailFragment.NO_SHARE_EXTRA, false) == true
                actionBar.setShareButtonEnabled(!hideShare && !purchaseVideo)
            }

            fragment.setupCommentBox()
            fragment.setupVideoPager()

            // Fixed fullscreen mode skips the thumbnail, so ThumbnailBitmapTarget never runs and
            // the info container is not faded in there.
            if (!fragment.fixedFullscreenMode) {
                fragment.videoThumbnail?.let { thumbImageView ->
                    thumbImageView.setVisibility(View.VISIBLE)
                    ImageHelper.load(ThumbnailBitmapTarget(thumbImageView, thumbImageView.context, video, this), video.thumbnail.medium)
                }
            }

            // Fixed fullscreen or autoplay starts playback as if the player container had been
            // clicked; otherwise a fullscreen request without permission goes to authorization,
            // and any other case waits for the play button.
            if (fragment.fixedFullscreenMode || fragment.autoPlay) {
                fragment.hidePlayButton(false)
                fragment.onPlayerContainerClicked()
            } else if (fullscreen && !hasPermission) {
                fragment.dispatchAuthorizedAction(VideoDetailFragment.AuthorizedAction.PLAYBACK)
            }
        }
    }
}
