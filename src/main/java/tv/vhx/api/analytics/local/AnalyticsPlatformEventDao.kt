/*
 * Room supplies the SQL: batch returns up to limit rows by ascending id, deleteUpTo removes every
 * id at or below maxId, and save returns the new row's id.
 */
package tv.vhx.api.analytics.local

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import tv.vhx.api.analytics.models.AnalyticsPlatformEvent

/**
 * Events wait here, oldest first, until they are sent.
 */
@Dao
interface AnalyticsPlatformEventDao {

    @Insert
    fun save(event: AnalyticsPlatformEvent): Long

    @Query("SELECT * FROM platform_events ORDER BY id LIMIT :limit")
    fun batch(limit: Int): List<AnalyticsPlatformEvent>

    @Query("DELETE FROM platform_events WHERE id <= :maxId")
    fun deleteUpTo(maxId: Long)

    @Query("DELETE FROM platform_events")
    fun deleteAll()
}
