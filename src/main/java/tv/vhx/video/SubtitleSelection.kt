package tv.vhx.video

import android.content.Context
import com.valrebex.player.core.TextTrack
import tv.vhx.VHXApplication

/**
 * The choice in the subtitle dialog: index 0 is "None", index i the text track i - 1. apply() turns
 * the chosen track on (or text off) and stores the choice for the video.
 */
class SubtitleSelection(
    private val textTracks: List<TextTrack>,
    private val items: MutableList<String>,
    private val videoId: Long,
    private val context: Context,
    private val listener: VimeoControlsListener
) {
    var choice: Int = -1

    fun apply() {
        if (choice !in items.indices) return
        val trackId = if (choice == 0) null else textTracks.getOrNull(choice - 1)?.id
        listener.fragment.player?.selectedTextTrackId = trackId
        VHXApplication.preferences.setTextTrackId(videoId, trackId)
    }
}
