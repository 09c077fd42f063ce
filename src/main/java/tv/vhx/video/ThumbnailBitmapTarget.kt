/*
 * Receives the loaded video thumbnail and shows it. During a postponed enter transition, it starts
 * the transition on the thumbnail, sets the image at once and clears the flag. Otherwise it fades
 * the thumbnail and the optional info container to full opacity over FADE_DURATION, each with its
 * own start and end actions.
 */
package tv.vhx.video

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import tv.vhx.api.models.video.Video
import tv.vhx.extension.scheduleStartPostponedTransition
import tv.vhx.util.imaging.ImageHelper

internal class ThumbnailBitmapTarget(
    private val thumbImageView: ImageView,
    context: Context,
    private val video: Video,
    val setupAction: VideoDetailSetupAction
) : ImageHelper.BitmapTarget(context) {
    override fun onBitmapLoaded(bitmapDrawable: Drawable?) {
        // Only the first load after a postponed enter takes this path, because the flag is set to
        // false below.
        if (setupAction.fragment.postponedEnterAnimation) {
            setupAction.fragment.scheduleStartPostponedTransition(thumbImageView)
            thumbImageView.setImageDrawable(bitmapDrawable)

            setupAction.fragment.postponedEnterAnimation = false

            // The play button appears here only when autoplay is off.
            if (!setupAction.fragment.autoPlay) {
                setupAction.fragment.showPlayButton()
            }
        } else {
            thumbImageView.setImageDrawable(bitmapDrawable)
            thumbImageView.animate()
                .alpha(1f)
                .setDuration(VideoDetailFragment.FADE_DURATION)
                .withStartAction(ThumbnailStartAction(thumbImageView))
                .withEndAction(ThumbnailEndAction(thumbImageView, this))
                .start()

            // When the info container is null, only the thumbnail fades in.
            setupAction.videoInfoContainer?.let { videoInfoContainer ->
                videoInfoContainer.animate()
                    .alpha(1f)
                    .setDuration(VideoDetailFragment.FADE_DURATION)
                    .withStartAction(InfoStartAction(videoInfoContainer))
                    .withEndAction(InfoEndAction(videoInfoContainer))
                    .start()
            }
        }
    }
}
