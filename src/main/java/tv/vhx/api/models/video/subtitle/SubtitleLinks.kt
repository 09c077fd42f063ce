/*
 * Holds optional links to a subtitle track in SRT and VTT formats.
 */
package tv.vhx.api.models.video.subtitle

import tv.vhx.api.models.Link

data class SubtitleLinks(
        var srt: Link? = null,
        var vtt: Link? = null
)
