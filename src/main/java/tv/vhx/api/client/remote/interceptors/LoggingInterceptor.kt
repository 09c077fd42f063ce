/*
 * OkHttp interceptor that logs each request's URL and whether an Authorization header is present.
 * It passes the request on unchanged and returns the response as received.
 */
package tv.vhx.api.client.remote.interceptors

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response
import tv.vhx.extension.debugLog

class LoggingInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val url = request.url()
        debugLog(String.format("Requesting: %s", url))

        // Only report whether the header is present; its value is a credential
        debugLog("Authorization: " + (if (request.header("Authorization") != null) "[redacted]" else null))

        // An IOException from the rest of the chain propagates to the caller.
        val response = chain.proceed(request)

        return response
    }
}
