/*
 * Carries the subtitles and files attached to a video, both defaulting to empty lists rather than
 * null.
 */
package tv.vhx.api.models.video

import com.google.gson.annotations.SerializedName

import tv.vhx.api.models.video.subtitle.Subtitle

data class VideoEmbedded(
        @SerializedName("subtitles")
        var subtitles: List<Subtitle> = listOf(),

        @SerializedName("files")
        var files: List<VideoFile> = listOf()
)
