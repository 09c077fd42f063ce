package tv.vhx.api.models.subscription

import com.google.gson.annotations.SerializedName
import tv.vhx.api.models.authentication.OAuthToken

/**
 * A customer as returned on creation or restore, with its token in "_embedded.oauth".
 */
class CustomerWithOAuth(
        @SerializedName("name") val name: String? = null,
        @SerializedName("email") val email: String? = null,
        @SerializedName("_embedded") private val embedded: Embedded? = null
) {
    class Embedded(@SerializedName("oauth") val oauth: OAuthToken? = null)

    val oAuthToken: OAuthToken?
        get() = embedded?.oauth
}
