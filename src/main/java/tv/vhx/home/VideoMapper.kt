package tv.vhx.home

import io.reactivex.functions.Function
import tv.vhx.api.models.video.Video
import tv.vhx.video.VideoDetailFragment

internal class VideoMapper(
        private val videoId: Long
) : Function<Video, VideoDetailFragment> {
    /**
     * The fetched video is never read; the null and false arguments are always fixed.
     */
    override fun apply(video: Video): VideoDetailFragment {
        return VideoDetailFragment.newInstance(videoId, null, false)
    }
}
