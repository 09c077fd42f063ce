package tv.vhx.api.models.purchase

import com.google.gson.annotations.SerializedName
import tv.vhx.api.models.Link

/**
 * Models an object representing all of the external links for the object.
 */
data class PackageLinks(
        @SerializedName("self")
        var self: Link? = null,
        @SerializedName("site")
        var site: Link? = null,
        @SerializedName("home_page")
        var homePage: Link? = null,
        @SerializedName("videos")
        var videos: Link? = null,
        @SerializedName("customers")
        var customers: Link? = null
)
