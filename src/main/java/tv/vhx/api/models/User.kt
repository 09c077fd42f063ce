package tv.vhx.api.models

import com.google.gson.annotations.SerializedName

/**
 * The signed-in user as the API describes it.
 */
data class User(
        @SerializedName("id") var id: Long = 0,
        @SerializedName("name") var name: String? = null,
        @SerializedName("email") var email: String = "",
        @SerializedName("thumbnail") var thumbnail: Thumbnail? = null
)
