package tv.vhx.api.models.collection

import android.arch.persistence.room.Entity
import android.arch.persistence.room.Ignore
import android.arch.persistence.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import tv.vhx.api.models.video.Video

/**
 * Models an object representing all the embedded Collection properties from the API.
 *
 */
@Entity(tableName = "collections_embedded")
data class CollectionEmbedded(
        /** The embedded trailer object. */
        @SerializedName("trailer")
        @Ignore
        var trailer: Video? = null,
        /** The database ID for this object. This is the same ID used for Room. Default 0. */
        @PrimaryKey
        var collectionId:      Long     = 0L,
        /** The embedded trailer object ID. Default 0. */
        var trailerId:         Long     = 0L) {

    /**
     * Returns true if the CollectionEmbedded object is empty.
     *
     * @return true if the [CollectionEmbedded] is empty.
     */
    fun isEmpty(): Boolean {
        // Both fields must be unset for an empty result. Room does not store the ignored trailer,
        // so a row loaded from the database carries only trailerId. A parsed trailer with no id
        // still counts as non-empty.
        return trailerId == 0L && trailer == null
    }
}
