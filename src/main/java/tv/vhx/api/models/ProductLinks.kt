/*
 * Gson maps the snake_case keys of a JSON links object onto nullable Link fields, and any key the
 * JSON lacks stays null. Room's @Ignore keeps product and magicLinkCreate out of the stored
 * entity.
 */
package tv.vhx.api.models

import android.arch.persistence.room.Ignore
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor.
 */
data class ProductLinks(
    @SerializedName("home_page") var homePage: Link? = null,
    @SerializedName("buy_page") var buyPage: Link? = null,
    @SerializedName("self") var self: Link? = null,
    @SerializedName("site") var site: Link? = null,
    @SerializedName("browse_page") var browsePage: Link? = null,
    @SerializedName("product_page") var productPage: Link? = null,

    @SerializedName("customers") var customers: Link? = null,
    @SerializedName("collections") var collections: Link? = null,
    @SerializedName("series") var series: Link? = null,
    @SerializedName("movies") var movies: Link? = null,
    @SerializedName("playlists") var playlists: Link? = null,
    @SerializedName("sections") var sections: Link? = null,
    @SerializedName("categories") var categories: Link? = null,

    @Ignore @SerializedName("product") var product: Link? = null,
    @Ignore @SerializedName("magic_link_create") var magicLinkCreate: Link? = null
)
