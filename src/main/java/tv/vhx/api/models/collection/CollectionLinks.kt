package tv.vhx.api.models.collection

import com.google.gson.annotations.SerializedName
import tv.vhx.api.models.Link

/**
 * Models an object representing all of the external links for the object.
 *
 * The Collection object will contain 3 links: to itself, to its items, and to the display page.
 */
data class CollectionLinks(
        /** A link to this object's API resource. */
        var self: Link? = null,
        /** A link to an API request which will return the videos which belong to this collection. Videos are expanded within the response. */
        var items: Link? = null,
        /** A link to this object's display page. */
        @SerializedName("collection_page")
        var collectionPage: Link? = null) {

    /** Creates the links with empty URIs. */
    constructor() : this("", "", "")

    /**
     * Convenience constructor allowing for creation with just URI Strings instead of Link objects.
     *
     * @param self An API URI which returns the [Collection] object.
     * @param items An API URI which returns an array of [Video] objects.
     * @param collectionPage A web URI that loads the collection page.
     */
    constructor(self: String? = null, items: String? = null, collectionPage: String? = null) : this(Link(self), Link(items), Link(collectionPage))
}
