package tv.vhx.api.models.authentication

import com.google.gson.annotations.SerializedName

/**
 * An OAuth access token as the API hands it out; sent as "Authorization: Bearer <accessToken>".
 */
data class OAuthToken(
        @SerializedName("access_token") var accessToken: String? = null,
        @SerializedName("refresh_token") var refreshToken: String? = null,
        @SerializedName("token_type") var tokenType: String? = null,
        @SerializedName("expires_in") var expiresIn: Long = 0,
        @SerializedName("created_at") var createdAt: Long = 0
)
