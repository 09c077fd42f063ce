package tv.vhx.home

import io.reactivex.functions.Function
import tv.vhx.api.models.video.Video
import tv.vhx.video.VideoDetailFragment
import tv.vhx.video.playback.Playlist

internal class VideoMapper(
        private val videoId: Long
) : Function<Video, VideoDetailFragment> {
    /**
     * The fetched video is never read; the empty playlist and false arguments are always fixed.
     */
    override fun apply(video: Video): VideoDetailFragment {
        return VideoDetailFragment.newInstance(videoId, Playlist(), false)
    }
}
