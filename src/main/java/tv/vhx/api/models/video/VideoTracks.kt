/*
 * Carries the list of subtitles that Gson reads from a JSON "subtitles" field.
 */
package tv.vhx.api.models.video

import com.google.gson.annotations.SerializedName

import tv.vhx.api.models.video.subtitle.Subtitle

data class VideoTracks(
        @SerializedName(value = "subtitles") var subtitles: List<Subtitle> = emptyList()
)
