package tv.vhx.api.client.local.purchase

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy.REPLACE
import android.arch.persistence.room.Query
import io.reactivex.Single
import tv.vhx.api.models.purchase.Purchase

/**
 * Saving a purchase again REPLACEs its row, which deletes its purchase_items (cascade): save the
 * items after their purchase.
 */
@Dao
interface PurchaseDao {

    @Insert(onConflict = REPLACE)
    fun save(vararg purchases: Purchase)

    @Query("SELECT * FROM purchases")
    fun all(): Single<List<Purchase>>

    /**
     * Fails with EmptyResultSetException when no purchase has this id.
     */
    @Query("SELECT * FROM purchases WHERE id = :purchaseId")
    fun get(purchaseId: Long): Single<Purchase>

    @Query("SELECT COUNT(*) FROM purchases")
    fun count(): Single<Int>

    @Query("DELETE FROM purchases WHERE id = :purchaseId")
    fun delete(purchaseId: Long)

    @Query("DELETE FROM purchases")
    fun deleteAll()
}
