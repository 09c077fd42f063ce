package tv.vhx.api.models

/**
 * The "_links" of a list page.
 */
data class ListLinks(
        var self: Link? = null,
        var first: Link? = null,
        var prev: Link? = null,
        var next: Link? = null,
        var last: Link? = null
)
