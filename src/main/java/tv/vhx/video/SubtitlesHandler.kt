/*
 * Success callback that converts the loaded subtitles and stores them in a copy of the fragment's
 * current track info, with all other fields kept.
 */
package tv.vhx.video

import tv.vhx.api.models.video.subtitle.Subtitle

class SubtitlesHandler(private val handler: VideoLoadHandler) : (List<Subtitle>) -> Unit {
    override fun invoke(list: List<Subtitle>) {
        handler.fragment.currentTrackInfo = handler.fragment.currentTrackInfo.copy(
            subtitles = list.map { it.toSubtitle() }
        )
    }
}
