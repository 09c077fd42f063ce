/*
 * Sealed failure kinds: remote response (nullable), plain message, or database throwable.
 */
package tv.vhx.api.client

import okhttp3.Response

sealed class ErrorType {
    class RemoteError(val response: Response?) : ErrorType()
    class GenericError(val message: String) : ErrorType()
    class DatabaseError(val throwable: Throwable) : ErrorType()
}
