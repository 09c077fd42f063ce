package tv.vhx.api.models.subscription

import com.google.gson.annotations.SerializedName
import tv.vhx.api.models.authentication.OAuthToken

/**
 * A customer as returned on creation or restore, with its token in "oauth".
 */
class CustomerWithOAuth(
        @SerializedName("name") val name: String? = null,
        @SerializedName("email") val email: String? = null,
        @SerializedName("oauth") val oAuthToken: OAuthToken? = null
)
