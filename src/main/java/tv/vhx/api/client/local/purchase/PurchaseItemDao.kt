/*
 * Room DAO for purchase_items, which links purchases to items, with upserts, lookups by purchase
 * or by item, and a full clear.
 */
package tv.vhx.api.client.local.purchase

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy.REPLACE
import android.arch.persistence.room.Query
import io.reactivex.Single
import tv.vhx.api.models.purchase.PurchaseItem

@Dao
interface PurchaseItemDao {

    @Insert(onConflict = REPLACE)
    fun saveItems(vararg purchaseItem: PurchaseItem)

    /**
     * A purchase with no items gives an empty list, not an error.
     */
    @Query("SELECT * FROM purchase_items WHERE purchase_id = :purchaseId")
    fun getForPurchase(purchaseId: Long): Single<List<PurchaseItem>>

    /**
     * If several rows share this item_id, only the first is emitted; if none match, the Single
     * errors.
     */
    @Query("SELECT * FROM purchase_items WHERE item_id = :itemId")
    fun getForItem(itemId: Long): Single<PurchaseItem>

    @Query("DELETE FROM purchase_items")
    fun deleteAll()
}
