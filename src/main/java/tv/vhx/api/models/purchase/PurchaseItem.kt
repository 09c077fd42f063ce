/*
 * Room link table that maps purchases to item ids. The composite key stores each purchase and item
 * pair once. Deleting a purchase cascades to its rows, and itemType defaults to "video".
 */
package tv.vhx.api.models.purchase

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.ForeignKey

@Entity(tableName = "purchase_items",
        primaryKeys = ["purchase_id", "item_id"],
        foreignKeys = [ForeignKey(entity = Purchase::class, parentColumns = ["id"], childColumns = ["purchase_id"], onDelete = ForeignKey.CASCADE)]
)
data class PurchaseItem(
    @ColumnInfo(name = "purchase_id")
    val purchaseId: Long,
    @ColumnInfo(name = "item_id")
    val itemId: Long,
    @ColumnInfo(name = "item_type")
    val itemType: String = VIDEO
) {
    companion object {
        const val VIDEO = "video"
    }
}
