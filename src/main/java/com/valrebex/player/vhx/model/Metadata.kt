package com.valrebex.player.vhx.model

import com.google.gson.annotations.SerializedName

/**
 * Model class for containing VHX metadata
 */
data class Metadata(
        @SerializedName("series_name")
        var seriesName: String? = null,
        @SerializedName("playlist_name")
        var playlistName: String? = null,
        @SerializedName("custom_ad_link")
        var customAdLink: String? = null,
        @SerializedName("movie_name")
        var movieName: String? = null
) {
    /**
     * Returns the playlist name, otherwise the series name,
     * otherwise the movie name, or an empty string if none is set.
     */
    val parentName: String
        get() = (playlistName ?: seriesName ?: movieName) ?: ""

    /**
     * The (logical) content type of the item, which is
     * either movie, episode, or video.
     */
    val contentType: String
        get() = when {
            // Series is checked before movie, so an item with both names is an episode, while
            // parentName prefers the playlist name over either.
            seriesName != null -> CONTENT_TYPE_EPISODE
            movieName != null -> CONTENT_TYPE_MOVIE
            else -> CONTENT_TYPE_VIDEO
        }
}
