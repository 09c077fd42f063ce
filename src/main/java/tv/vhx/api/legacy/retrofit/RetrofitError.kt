package tv.vhx.api.legacy.retrofit

import com.google.gson.Gson
import okhttp3.Response

/**
 * A failed call: an HTTP error ([response] set, with its body kept as text) or a network error
 * ([response] null, [cause] set).
 */
class RetrofitError(val response: Response?, private val body: String?, cause: Throwable? = null) : Exception(cause) {

    constructor(response: Response?, cause: Throwable?) : this(response, null, cause)

    /** The error body read as [type]; null without a body or when it does not parse. */
    fun <T> bodyAs(type: Class<T>): T? = try {
        body?.let { Gson().fromJson(it, type) }
    } catch (e: Exception) {
        null
    }
}
