/*
 * Room DAO for the products table, with bulk upsert, a blocking read of all rows, a reactive read
 * by id and deletes.
 */
package tv.vhx.api.client.local.product

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy.REPLACE
import android.arch.persistence.room.Query
import io.reactivex.Single
import tv.vhx.api.models.Product

@Dao
interface ProductDao {

    @Insert(onConflict = REPLACE)
    fun save(vararg products: Product)

    /**
     * This returns a plain List, so the query runs on the calling thread.
     */
    @Query("SELECT * FROM products")
    fun all(): List<Product>

    /**
     * If no product has this id, the Single errors instead of emitting.
     */
    @Query("SELECT * FROM products WHERE id = :productId")
    fun get(productId: Long): Single<Product>

    @Query("DELETE FROM products WHERE id = :productId")
    fun delete(productId: Long)

    @Query("DELETE FROM products")
    fun deleteAll()
}
