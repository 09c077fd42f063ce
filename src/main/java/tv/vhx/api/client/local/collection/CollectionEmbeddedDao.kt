/*
 * Room DAO for the collections_embedded table, where rows are written, read and deleted by a
 * collection's id.
 */
package tv.vhx.api.client.local.collection

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy.REPLACE
import android.arch.persistence.room.Query
import io.reactivex.Maybe
import tv.vhx.api.models.collection.CollectionEmbedded

@Dao
interface CollectionEmbeddedDao {

    /**
     * With REPLACE, saving a row whose key already exists overwrites it instead of raising a
     * constraint error.
     */
    @Insert(onConflict = REPLACE)
    fun save(collectionEmbedded: CollectionEmbedded)

    /**
     * If no row exists for the collection, Maybe completes empty instead of failing.
     */
    @Query("SELECT * FROM collections_embedded WHERE collectionId = :collectionId")
    fun getByCollection(collectionId: Long): Maybe<CollectionEmbedded>

    @Query("DELETE FROM collections_embedded WHERE collectionId = :collectionEmbeddedId")
    fun delete(collectionEmbeddedId: Long)

    @Query("DELETE FROM collections_embedded")
    fun deleteAll()
}
