package tv.vhx.api.models.authentication

import com.google.gson.annotations.SerializedName
import tv.vhx.api.models.User

/**
 * The answer to a sign-in: either a token (in "_embedded.oauth") or a status URL to poll while the
 * user follows the magic link sent by email.
 */
class AuthenticationResponse(
        @SerializedName("user") val user: User? = null,
        @SerializedName("status_url") val statusUrl: String? = null,
        @SerializedName("_embedded") val embedded: Embedded? = null
) {

    class Embedded(@SerializedName("oauth") val oauth: OAuthToken? = null)

    sealed class Result {
        class MagicLink(val statusUrl: String) : Result()
        class Authenticated(val oAuthToken: OAuthToken?) : Result()
        object Unknown : Result()
    }

    val result: Result
        get() = when {
            embedded?.oauth != null -> Result.Authenticated(embedded.oauth)
            !statusUrl.isNullOrEmpty() -> Result.MagicLink(statusUrl)
            else -> Result.Unknown
        }
}
