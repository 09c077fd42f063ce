/*
 * Amount in cents, with its currency and a formatted text form.
 */
package tv.vhx.api.models

data class Price(
    var cents: Int,
    var currency: String,
    var formatted: String
)
