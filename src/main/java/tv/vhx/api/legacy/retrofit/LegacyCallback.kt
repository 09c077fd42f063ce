package tv.vhx.api.legacy.retrofit

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A Retrofit callback in the older success/failure form: a 2xx answer goes to [success], any other
 * answer or a network error to [failure].
 */
abstract class LegacyCallback<T> : Callback<T> {

    abstract fun success(result: T?, response: okhttp3.Response)

    abstract fun failure(error: RetrofitError)

    override fun onResponse(call: Call<T>, response: Response<T>) {
        if (response.isSuccessful) {
            success(response.body(), response.raw())
        } else {
            failure(RetrofitError(response.raw(), response.errorBody()?.string()))
        }
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        failure(RetrofitError(null, t))
    }
}
