/*
 * Room queries on the `collections` table: replacing saves, lookups by one id or many, and
 * deletes; writes block, while lookups return Singles that query once subscribed.
 */
package tv.vhx.api.client.local.collection

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy.REPLACE
import android.arch.persistence.room.Query
import io.reactivex.Single
import tv.vhx.api.models.collection.Collection

@Dao
interface CollectionDao {

    @Insert(onConflict = REPLACE)
    fun save(vararg collections: Collection)

    /**
     * Fails with EmptyResultSetException when no collection has this id.
     */
    @Query("SELECT * FROM collections WHERE id = :collectionId")
    fun get(collectionId: Long): Single<Collection>

    /**
     * Ids with no stored row are simply missing from the list, whose order need not follow the
     * ids.
     */
    @Query("SELECT * FROM collections WHERE id IN (:collectionIds)")
    fun getByIds(collectionIds: List<Long>): Single<List<Collection>>

    @Query("DELETE FROM collections WHERE id = :collectionId")
    fun delete(collectionId: Long)

    @Query("DELETE FROM collections")
    fun deleteAll()
}
