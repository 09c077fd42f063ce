/*
 * Builds named TextTrack entries from ExoPlayer Formats, keeping each Format and its id; captions
 * and subtitles follow separate naming rules.
 */
package com.valrebex.player.core

import com.google.android.exoplayer2.Format
import java.util.Locale

object TextTrackFactory {
	private const val CC_SUFFIX = "CC"

	fun parseCloseCaptions(closedCaptions: List<Format>): List<TextTrack> {
		// Several captions get "en [CC]" or, lacking language, a 1-based "CC 2" for index 1; a
		// lone caption is "CC".
		return closedCaptions.mapIndexed { index, ccTrack ->
			val extractedName = if (closedCaptions.size > 1) {
				if (ccTrack.language == null) {
					"$CC_SUFFIX ${index + 1}" // Caption track is lacking language metadata
				} else {
					"${ccTrack.language} [$CC_SUFFIX]"
				}
			} else {
				CC_SUFFIX
			}
			TextTrack(ccTrack.id, extractedName, ccTrack)
		}
	}

	fun parseSubtitles(subtitles: List<Format>): List<TextTrack> {
		// "en" becomes "English"; longer values are kept unchanged.
		return subtitles.map { subtitleTrack ->

			val extractedName = subtitleTrack.language
					?.takeIf { it.length > 3 } // Short language codes are turned into their English display name.
					?: Locale(subtitleTrack.language).getDisplayLanguage(Locale.US)

			TextTrack(subtitleTrack.id, extractedName, subtitleTrack)
		}
	}
}
