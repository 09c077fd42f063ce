/*
 * Applies a freshly loaded Video to the detail fragment. It stores the video, seeds a playlist if
 * none exists and starts a background license refresh for a completed DRM download. It then builds
 * the TrackInfo used for playback and starts subtitle and play-state fetches, whose handlers later
 * replace fields of that TrackInfo through copy. Every subscription goes into
 * fragment.disposables, so disposing that container cancels any fetch still pending. View setup
 * runs last and does not wait for the fetches.
 */
package tv.vhx.video

import android.os.Bundle
import com.valrebex.player.vhx.model.CONTENT_TYPE_TRAILER
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import tv.vhx.VHXApplication
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.item.descriptionPlainText
import tv.vhx.api.models.video.Video
import tv.vhx.api.models.video.contentType
import tv.vhx.api.models.video.parentName
import tv.vhx.util.ui.theme.ThemeManager
import tv.vhx.video.playback.Playlist
import tv.vhx.video.playback.PlaylistItem
import tv.vhx.video.playback.TrackInfo

class VideoLoadHandler(
    val fragment: VideoDetailFragment,
    private val videoApiClient: VimeoOTTApiClient.VideoApiClient,
    private val args: Bundle
) : (Video) -> Unit {
    override fun invoke(video: Video) {
        fragment.video = video

        // An existing playlist and position are kept. Only an empty one is replaced by a
        // single-item playlist of this video at position 0.
        if (fragment.playlist.isEmpty()) {
            fragment.playlist = Playlist().apply {
                add(PlaylistItem(video))
            }
            fragment.playlistPosition = 0
        }

        // Refresh the DRM license of a completed offline download of this video
        video.id.apply {
            // When the fragment has no context, for example after it has been detached, the
            // license refresh is skipped. Its errors are swallowed, so a failed refresh never
            // reaches the UI.
            fragment.context?.let { context ->
                val d = VimeoOTTApiClient.offlineContentApi.get(this)
                    .subscribeOn(Schedulers.io())
                    .filter(CompletedDrmPredicate)
                    .flatMapSingle(LicenseUpdateFunction(context))
                    .subscribeBy(onError = IgnoreErrorHandler)

                fragment.disposables.add(d)
            }
        }

        // In fixed fullscreen mode the track is always reported as a trailer, whatever the video's
        // own content type.
        val videoType = when {
            fragment.fixedFullscreenMode -> CONTENT_TYPE_TRAILER
            else -> video.contentType
        }

        fragment.apply {
            // The title falls back to name. The accent color keeps only the low 24 bits, so
            // 0xFF3366CC becomes "#3366CC". adURI is null unless ads are enabled and an
            // advertising link exists.
            currentTrackInfo = TrackInfo(
                trackID = video.id,
                contentType = videoType,
                trackTitle = video.title ?: video.name,
                trackDescription = video.descriptionPlainText,
                trackDuration = video.duration.seconds,
                trackThumbnailURL = video.thumbnail.medium,
                trackAccentColor = String.format(
                    "#%06X", 0xFFFFFF and (customAccentColor ?: ThemeManager.getAccentColor(context))
                ),
                parentName = video.parentName,
                isLiveStream = video.isLiveStream,
                adURI = video.links.advertising
                    ?.takeIf { VHXApplication.preferences.adsEnabled }
                    ?.href
            ).also {

                videoApiClient.subtitles()
                    .subscribeOn(Schedulers.io())
                    .subscribeBy(
                        onSuccess = SubtitlesHandler(this@VideoLoadHandler),
                        onError = SubtitlesErrorHandler
                    ).let { disposables.add(it) }

                // Play-state results are delivered on the main thread before PlayStateHandler
                // updates the initial time.
                videoApiClient.playState()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                        onSuccess = PlayStateHandler(this@VideoLoadHandler, video.id),
                        onError = PlayStateErrorHandler
                    ).let { disposables.add(it) }
            }
        }

        // Runs straight after the fetches are started, so views are set up with the track info as
        // it stands then.
        fragment.setupViewsWithVideo(args)
    }
}
