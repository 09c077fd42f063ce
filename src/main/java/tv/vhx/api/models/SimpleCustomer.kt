/*
 * A customer summary whose display name falls back to the part of the email before "@".
 */
package tv.vhx.api.models

data class SimpleCustomer(
    val name: String?,
    val email: String,
    val thumbnail: Thumbnail
) {
    fun getUserName(): String =
        when {
            name.isNullOrBlank() -> email.substringBefore("@")
            else -> name ?: email.substringBefore("@")
        }
}
