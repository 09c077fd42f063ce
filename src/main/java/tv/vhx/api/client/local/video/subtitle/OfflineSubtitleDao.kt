/*
 * Room DAO for offline_subtitles, which tracks SRT and VTT files stored for an offline video.
 * Besides upserts, reads and deletes, it has two work-list queries: one finds rows where either
 * format's status is 0, the other finds rows still missing a file path.
 */
package tv.vhx.api.client.local.video.subtitle

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy.REPLACE
import android.arch.persistence.room.Query
import io.reactivex.Single
import tv.vhx.api.models.video.subtitle.OfflineSubtitle

@Dao
interface OfflineSubtitleDao {

    @Insert(onConflict = REPLACE)
    fun save(offlineSubtitle: OfflineSubtitle)

    /**
     * The vararg overload upserts many rows in one call, and REPLACE overwrites rows with clashing
     * keys.
     */
    @Insert(onConflict = REPLACE)
    fun save(vararg offlineSubtitles: OfflineSubtitle)

    @Query("SELECT * FROM offline_subtitles WHERE id = :offlineSubtitleId")
    fun get(offlineSubtitleId: Long): Single<OfflineSubtitle>

    @Query("SELECT * FROM offline_subtitles WHERE offlineVideoId = :offlineVideoId")
    fun getByOfflineVideoId(offlineVideoId: Long): Single<List<OfflineSubtitle>>

    /**
     * A row matches if either status is 0, so a row with one format already past 0 still comes
     * back.
     */
    @Query("""
        SELECT * FROM offline_subtitles
        WHERE srtDownloadStatus = 0
        OR vttDownloadStatus = 0""")
    fun getQueuedSubtitles(): Single<List<OfflineSubtitle>>

    /**
     * Matches any row with a file path not yet stored.
     */
    @Query("SELECT * FROM offline_subtitles WHERE vttPath IS NULL OR srtPath IS NULL")
    fun incompleteDownloads(): Single<List<OfflineSubtitle>>

    @Query("DELETE FROM offline_subtitles WHERE id = :offlineSubtitleId")
    fun delete(offlineSubtitleId: Long)

    @Query("DELETE FROM offline_subtitles")
    fun deleteAll()
}
