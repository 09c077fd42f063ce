/*
 * Models a store product that Gson fills from API JSON and Room stores as a row in the products
 * table. It implements Item for the shared id, name, description, timestamps and thumbnail. Two
 * derived properties read stored fields: isPackage checks the purchase type string, and color
 * turns the embedded color string into an Android color int. The companion builds a local
 * subscription product from Branded settings and an app color resource.
 */
package tv.vhx.api.models

import android.arch.persistence.room.Embedded
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import android.graphics.Color
import android.support.annotation.WorkerThread
import com.google.gson.annotations.SerializedName
import java.util.Date
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.models.item.Item
import tv.vhx.util.Branded

@Entity(tableName = "products")
data class Product (
    @PrimaryKey @SerializedName("id") override var id: Long = 0,
    @SerializedName("name") override var name: String? = null,
    @SerializedName("description") override var description: String? = null,
    @SerializedName("created_at") override var createdAt: Date = Date(),
    @SerializedName("updated_at") override var updatedAt: Date = Date(),
    @Embedded @SerializedName("thumbnail") override var thumbnail: Thumbnail? = Thumbnail(),
    @SerializedName("title") var title: String? = null,
    @SerializedName("is_active") var isActive: Boolean = false,
    @SerializedName("movies_count") var moviesCount: Int = 0,
    @SerializedName("series_count") var seriesCount: Int = 0,
    @SerializedName("playlists_count") var playlistsCount: Int = 0,
    @SerializedName("sections_count") var sectionsCount: Int = 0,
    @SerializedName("categories_count") var categoriesCount: Int = 0,
    var customEmailMessage: String? = null,
    @PurchaseType @SerializedName("purchase_type") var purchaseType: String? = null,
    @Embedded @SerializedName("_embedded") var embedded: ProductEmbedded? = ProductEmbedded(),
    @Embedded @SerializedName("_links") var links: ProductLinks? = null,
    @Embedded @SerializedName("price") var price: ProductPrice? = null,
    var types: List<String> = emptyList()
) : Item {

    // =========================================================================
    // Public
    // =========================================================================

    val isPackage: Boolean
        get() = "subscription" != purchaseType && "null" != purchaseType

    /**
     * Color.parseColor reads the hex string held in embedded, so its format must be one parseColor
     * accepts.
     */
    val color: Int
        get() = Color.parseColor(embedded?.color)

    // =========================================================================
    // Companion
    // =========================================================================

    companion object {

        // Reads Branded values and an application resource, and is annotated for calls off the
        // main thread.
        @WorkerThread
        fun brandedInstance(): Product {
            // Because purchaseType is "subscription", isPackage returns false for this product;
            // the website link serves as both the product link and the magic-link target, and the
            // title repeats the name.
            return Product(
                id = Branded.id,
                name = Branded.name,
                title = Branded.name,
                purchaseType = "subscription",
                links = ProductLinks(product = Link(Branded.website), magicLinkCreate = Link(Branded.website)),
                embedded = ProductEmbedded(
                    color = VHXApplication.getString(R.color.ias_button_color)
                )
            )
        }
    }
}
