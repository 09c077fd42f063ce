/*
 * Groups the four non-null Link values a customer carries.
 */
package tv.vhx.api.models

data class CustomerLinks(
    val events: Link,
    val self: Link,
    val watching: Link,
    val watchlist: Link
)
