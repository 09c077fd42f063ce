/*
 * Holds the links returned for a video; the primary constructor requires only self.
 */
package tv.vhx.api.models.video

import com.google.gson.annotations.SerializedName

import tv.vhx.api.models.Link

/**
 * The secondary constructor wraps every string in a Link, empty strings included, so no field
 * built that way is null.
 */
data class VideoLinks(

        @SerializedName("comments")
        var comments: Link? = null,

        @SerializedName("files")
        var files: Link? = null,

        @SerializedName("self")
        var self: Link,

        @SerializedName("site")
        var site: Link? = null,

        @SerializedName("video_page")
        var videoPage: Link? = null,

        @SerializedName("advertising")
        var advertising: Link? = null
) {
    // Convenience constructor taking String parameters instead of Link
    constructor(
            comments: String = "",
            files: String = "",
            self: String = "",
            site: String = "",
            videoPage: String = "",
            advertising: String = ""
    ) : this(Link(comments), Link(files), Link(self), Link(site), Link(videoPage), Link(advertising))
}
