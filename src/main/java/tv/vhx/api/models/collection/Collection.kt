/*
 * Serves both as a row of the Room table collections and as the Gson model of the API, and it
 * implements Item so that collections can sit in the same lists as other items. The JSON "name" is
 * held in title but stored in the column name. Thumbnail and banner are flattened into columns
 * under their prefixes, links into unprefixed columns, and the embedded block is ignored by Room
 * and kept only in memory.
 */
package tv.vhx.api.models.collection

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Embedded
import android.arch.persistence.room.Entity
import android.arch.persistence.room.Ignore
import android.arch.persistence.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import java.util.Date
import tv.vhx.api.models.Thumbnail
import tv.vhx.api.models.item.Item

/**
 * A collection of the API (series, movie, playlist, category ...). Its name is kept in [title].
 */
@Entity(tableName = "collections")
data class Collection(
        @PrimaryKey @SerializedName("id") override var id: Long = 0,
        @ColumnInfo(name = "name") @SerializedName("name") var title: String = "",
        @SerializedName("description") override var description: String? = null,
        @SerializedName("created_at") override var createdAt: Date = Date(),
        @SerializedName("updated_at") override var updatedAt: Date = Date(),
        @SerializedName("slug") var slug: String? = null,
        @SerializedName("has_free_videos") var hasFreeVideos: Boolean = false,
        @SerializedName("type") var type: String = CollectionTypes.GENERIC,
        @SerializedName("items_count") var itemsCount: Int = 0,
        @SerializedName("files_count") var filesCount: Int = 0,
        @SerializedName("videos_count") var videosCount: Int = 0,
        @SerializedName("seasons_count") var seasonsCount: Int = 0,
        @SerializedName("is_featured") var isFeatured: Boolean = false,
        @Embedded(prefix = "thumbnail") @SerializedName("thumbnail") override var thumbnail: Thumbnail? = null,
        @Embedded(prefix = "banner") @SerializedName("banner") var banner: Thumbnail? = null,
        @Embedded @SerializedName("_links") var links: CollectionLinks = CollectionLinks(),
        @Ignore @SerializedName("_embedded") var embedded: CollectionEmbedded? = null
) : Item {

    /**
     * Satisfies Item by returning title, so it reads back the value stored in the name column.
     */
    override val name: String
        get() = title

    /** The id of the collection's trailer video, 0 without one. */
    val trailerId: Long
        get() = embedded?.trailer?.id ?: embedded?.trailerId ?: 0L
}
