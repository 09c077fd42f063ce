/*
 * Shared fields of remote and offline subtitles; by default, toSubtitle builds a player subtitle
 * from the SRT and VTT link addresses.
 */
package tv.vhx.api.models.video.subtitle

import com.valrebex.player.core.Subtitle as VimeoPlayerSubtitle

interface ISubtitle {

    var id: Long
    var videoId: Long
    var label: String?
    var language: String?
    var languageCode: String?
    var kind: String?
    var links: SubtitleLinks?

    /**
     * Returns this subtitle as a [VimeoPlayerSubtitle]
     */
    fun toSubtitle(): VimeoPlayerSubtitle = VimeoPlayerSubtitle(label, links?.srt?.href, links?.vtt?.href).also {
        // When no language code is set, the language name is used instead.
        it.languageCode = languageCode ?: language
    }
}
