package tv.vhx.api.models.subscription

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * Body of a sign-in request (POST /login) and of its status polls.
 */
data class SubscriptionAuthentication(
        @SerializedName("email") val email: String,
        @SerializedName("password") val password: String?,
        @SerializedName("client_id") val clientId: String,
        @SerializedName("client_secret") val clientSecret: String
) {
    fun toJsonFormat(): String = Gson().toJson(this)
}
