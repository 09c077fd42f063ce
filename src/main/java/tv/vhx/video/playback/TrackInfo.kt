/*
 * Carries what the player needs for one track: stream and ad URIs, start timecode, quality, MIME
 * type, subtitles, display text and content type. Equality and hashing use only trackID.
 */
package tv.vhx.video.playback

import com.valrebex.player.core.Subtitle
import com.valrebex.player.vhx.model.CONTENT_TYPE_VIDEO

data class TrackInfo constructor(
        val trackID             : Long              = 0L,
        val trackURI            : String?           = null,
        val adURI               : String?           = null,
        val initialTimecode     : Long              = 0L,
        val quality             : String?           = null,
        val mimeType            : String?           = null,
        val subtitles           : List<Subtitle>    = ArrayList(),
        val trackTitle          : String?           = null,
        val trackDescription    : String?           = null,
        val trackDuration       : Long              = 0L,
        val trackThumbnailURL   : String?           = null,
        val trackAccentColor    : String?           = null,
        val parentName          : String            = "",
        val contentType         : String            = CONTENT_TYPE_VIDEO,
        val isLiveStream        : Boolean           = false
    ) {

    /**
     * Two instances with the same trackID are equal even when URIs, timecode or subtitles differ,
     * and every instance left at the default trackID of 0 equals every other.
     */
    override fun equals(other: Any?): Boolean {
        return other != null && (other is TrackInfo && other.trackID == this.trackID)
    }

    /**
     * Hashes only trackID so it stays consistent with equals.
     */
    override fun hashCode(): Int = trackID.hashCode()

}
