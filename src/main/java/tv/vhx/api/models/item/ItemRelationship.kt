package tv.vhx.api.models.item

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity

/**
 * Places a child item (video or collection) at a position in a parent's cached item list.
 */
@Entity(tableName = "item_relationships", primaryKeys = ["parent_id", "parent_type", "child_position"])
data class ItemRelationship(
        @ColumnInfo(name = "parent_id") val parentId: Long,
        @ColumnInfo(name = "child_id") val childId: Long,
        @ColumnInfo(name = "parent_type") val parentType: Int,
        @ColumnInfo(name = "child_type") val childType: Int,
        @ColumnInfo(name = "child_position") val childPosition: Int
) {
    companion object {
        const val TYPE_COLLECTION = 1
        const val TYPE_VIDEO = 2
        const val TYPE_PRODUCT = 3
    }
}
