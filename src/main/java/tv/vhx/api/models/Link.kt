package tv.vhx.api.models

/**
 * A hypermedia link of the API: only its href. Stored in one column through [LinkTypeConverter].
 */
data class Link(var href: String? = null)
