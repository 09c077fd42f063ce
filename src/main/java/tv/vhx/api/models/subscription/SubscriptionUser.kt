package tv.vhx.api.models.subscription

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * The person signing up or in, as entered in the subscription flow.
 */
data class SubscriptionUser(
        @SerializedName("name") val name: String? = null,
        @SerializedName("email") val email: String,
        @SerializedName("password") val password: String? = null
) {
    @SerializedName("marketing_opt_in")
    var marketingOptIn: Boolean = false

    fun toJsonFormat(): String = Gson().toJson(this)

    /**
     * Valid with an email address and, when a password is given, a valid one.
     */
    fun isValid(callback: (Boolean) -> Unit) {
        callback(android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches() && (password == null || Password.isValidPassword(password)))
    }
}
