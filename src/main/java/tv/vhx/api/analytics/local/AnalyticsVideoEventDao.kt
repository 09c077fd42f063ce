/*
 * Same queries against video_events: batch reads at most limit rows in id order, deleteUpTo clears
 * ids through maxId, deleteAll empties the table, and save returns the inserted id.
 */
package tv.vhx.api.analytics.local

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import tv.vhx.api.analytics.models.AnalyticsVideoEvent

/**
 * Events wait here, oldest first, until they are sent.
 */
@Dao
interface AnalyticsVideoEventDao {

    @Insert
    fun save(event: AnalyticsVideoEvent): Long

    @Query("SELECT * FROM video_events ORDER BY id LIMIT :limit")
    fun batch(limit: Int): List<AnalyticsVideoEvent>

    @Query("DELETE FROM video_events WHERE id <= :maxId")
    fun deleteUpTo(maxId: Long)

    @Query("DELETE FROM video_events")
    fun deleteAll()
}
