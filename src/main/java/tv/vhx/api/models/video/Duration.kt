/*
 * Holds a video's length as seconds and display text, defaulting to -1 seconds.
 */
package tv.vhx.api.models.video

import com.google.gson.annotations.SerializedName

data class Duration(
        @SerializedName("seconds")
        var seconds: Long = -1,

        @SerializedName("formatted")
        var formatted: String = ""
)
