package tv.vhx.api.client.local.item

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy.REPLACE
import android.arch.persistence.room.Query
import io.reactivex.Single
import tv.vhx.api.models.item.ItemRelationship

@Dao
interface ItemRelationshipDao {

    @Insert(onConflict = REPLACE)
    fun save(vararg relationships: ItemRelationship)

    /**
     * The children of a parent in their order; an empty list when it has none.
     */
    @Query("SELECT * FROM item_relationships WHERE parent_id = :parentId AND parent_type = :parentType ORDER BY child_position")
    fun getChildren(parentId: Long, parentType: Int): Single<List<ItemRelationship>>

    /**
     * The last position used under a parent; null when it has no children.
     */
    @Query("SELECT MAX(child_position) FROM item_relationships WHERE parent_id = :parentId AND parent_type = :parentType")
    fun maxPosition(parentId: Long, parentType: Int): Int?

    @Query("DELETE FROM item_relationships WHERE parent_id = :parentId AND parent_type = :parentType")
    fun deleteChildren(parentId: Long, parentType: Int)

    @Query("DELETE FROM item_relationships WHERE parent_id = :parentId AND parent_type = :parentType AND child_id = :childId AND child_type = :childType")
    fun deleteChild(parentId: Long, parentType: Int, childId: Long, childType: Int)

    @Query("DELETE FROM item_relationships")
    fun deleteAll()
}
