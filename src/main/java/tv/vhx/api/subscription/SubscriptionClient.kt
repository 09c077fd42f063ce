package tv.vhx.api.subscription

import android.content.Context

import io.reactivex.Single

import java.net.URLEncoder
import java.nio.charset.Charset

import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.Response

import tv.vhx.api.BrandedLogin
import tv.vhx.api.RestClient
import tv.vhx.api.legacy.retrofit.LegacyCallback
import tv.vhx.api.legacy.retrofit.RetrofitError
import tv.vhx.api.models.Customer
import tv.vhx.api.models.User
import tv.vhx.api.models.authentication.AuthenticationResponse
import tv.vhx.api.models.authentication.OAuthToken
import tv.vhx.api.models.subscription.CustomerWithOAuth
import tv.vhx.api.models.subscription.SubscriptionAuthentication
import tv.vhx.api.models.subscription.SubscriptionPurchase
import tv.vhx.branded.BrandedManager

class SubscriptionClient(val context: Context,
                         val productId: Long) {

    /**
     * headers is the response headers flattened to a map. NetworkError has no response, so its
     * headers stay null.
     */
    sealed class RequestResult<T>(val headers: Map<String, String>? = null) {
        class Success<T>(val value: T?, val response: Response) : RequestResult<T>(parseHeaders(response.headers()))
        class Failed<T>(val error: RetrofitError) : RequestResult<T>(parseHeaders(error.response?.headers()))
        class NetworkError<T> : RequestResult<T>()

        companion object {
            /**
             * An error carrying a response is an HTTP failure. A null error, or one without a
             * response, becomes NetworkError.
             */
            fun <T> fromError(retrofitError: RetrofitError?): RequestResult<T> {
                return if (retrofitError?.response != null) {
                    Failed(retrofitError)
                } else {
                    NetworkError()
                }
            }

            /**
             * Repeated header names collapse to the last value. For example, two Set-Cookie
             * headers leave only the second. Null headers give null. Names are looked up
             * case-insensitively, as HTTP defines them (X-User-Id matches x-user-id).
             */
            fun parseHeaders(headers: Headers?): Map<String, String>? {
                return headers?.let {
                    java.util.TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER).apply {
                        for (i in 0 until it.size()) {
                            put(it.name(i), it.value(i))
                        }
                    }
                }
            }
        }
    }

    // RX METHODS (no callback)

    /**
     * Unlike other methods, this call will check subscription status
     * for the currently authenticated user.
     */
    fun checkSubscriptionStatus(): Single<User> {
        // Uses the authenticated API services rather than the public ones used by the email-based
        // calls.
        return RestClient.apiServices().fetchUserDetails()
    }

    // NON-RX METHODS (with callback)

    /**
     * Check account status using branded login.
     */
    fun checkAccountStatus(email: String?, callback: (result: RequestResult<BrandedLogin>) -> Unit) {
        RestClient.getPublicApiServices().checkAccountStatus(encode(email)).enqueue(CallbackWrapper(callback))
    }

    /**
     * Check subscription status for the specified email.
     */
    fun checkSubscriptionStatus(email: String?, callback: (result: RequestResult<Customer>) -> Unit) {
        RestClient.getPublicApiServices().checkCustomerStatus(encode(email)).enqueue(CallbackWrapper(callback))
    }

    /**
     * Authenticate the customer.
     */
    fun authenticate(subscriptionAuthentication: SubscriptionAuthentication?, callback: (result: RequestResult<AuthenticationResponse>) -> Unit) {
        RestClient.authenticate(context, toRequestBody(subscriptionAuthentication?.toJsonFormat())).enqueue(CallbackWrapper(callback))
    }

    /**
     * Create a new customer.
     */
    fun purchase(subscriptionPurchase: SubscriptionPurchase?, callback: (result: RequestResult<CustomerWithOAuth>) -> Unit) {
        // Overwrites any productURI the caller set with this client's product. A null purchase
        // skips this and is sent as an empty body.
        subscriptionPurchase?.productURI = BrandedManager.getProductURI(this.productId)
        RestClient.getPublicApiServices().createCustomer(toRequestBody(subscriptionPurchase?.toJsonFormat())).enqueue(CallbackWrapper(callback))
    }

    /**
     * Find the customer matching the billing information.
     */
    fun findCustomerByBilling(subscriptionPurchase: SubscriptionPurchase?, callback: (result: RequestResult<CustomerWithOAuth>) -> Unit) {
        subscriptionPurchase?.productURI = BrandedManager.getProductURI(this.productId)
        RestClient.getPublicApiServices().findCustomerByBilling(toRequestBody(subscriptionPurchase?.toJsonFormat())).enqueue(CallbackWrapper(callback))
    }

    /**
     * Check authentication status at the specified URI.
     */
    fun checkAuthenticationStatus(subscriptionAuthentication: SubscriptionAuthentication?, authenticationURI: String,
                                  callback: (result: RequestResult<OAuthToken>) -> Unit) {
        RestClient.getPublicApiServices().checkAuthenticationStatus(authenticationURI, toRequestBody(subscriptionAuthentication?.toJsonFormat())).enqueue(CallbackWrapper(callback))
    }

    /**
     * The email queries are sent as given (encoded = true), so the address is URL-encoded here.
     */
    private fun encode(email: String?): String? = email?.let { URLEncoder.encode(it, "UTF-8") }

    private fun toRequestBody(bodyString: String?): RequestBody {
        val mediaType = MediaType.parse("application/json")
        // A null body string is sent as an empty JSON-typed body rather than omitted.
        return RequestBody.create(mediaType, bodyString?.toByteArray(Charset.forName("UTF-8")) ?: byteArrayOf())
    }

    /**
     * Adapts LegacyCallback to a single RequestResult callback, so callers handle success, HTTP
     * failure and network error in one when.
     */
    class CallbackWrapper<T>(val callback: (result: RequestResult<T>) -> Unit) : LegacyCallback<T>() {
        override fun success(result: T?, response: Response) {
            callback.invoke(RequestResult.Success(result, response))
        }

        override fun failure(error: RetrofitError) {
            callback.invoke(RequestResult.fromError(error))
        }
    }
}
