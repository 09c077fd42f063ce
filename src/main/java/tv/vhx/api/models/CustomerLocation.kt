/*
 * Customer city, region and country, each nullable so it may be absent.
 */
package tv.vhx.api.models

data class CustomerLocation(
    val city: String?,
    val region: String?,
    val country: String?
)
