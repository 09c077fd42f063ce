package tv.vhx.api.client.local.video

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy.REPLACE
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update
import io.reactivex.Maybe
import io.reactivex.Single
import tv.vhx.api.models.video.OfflineVideo

/**
 * Saving again REPLACEs the row and so deletes its offline subtitles (cascade): change the state of
 * a stored video with [update].
 */
@Dao
interface OfflineVideoDao {

    @Insert(onConflict = REPLACE)
    fun save(offlineVideo: OfflineVideo)

    @Update
    fun update(offlineVideo: OfflineVideo)

    /**
     * Completes empty when the video is not stored.
     */
    @Query("SELECT * FROM offline_videos WHERE id = :videoId")
    fun get(videoId: Long): Maybe<OfflineVideo>

    /**
     * Fails with EmptyResultSetException when no video has this download id.
     */
    @Query("SELECT * FROM offline_videos WHERE downloadId = :downloadId")
    fun getByDownloadId(downloadId: Long): Single<OfflineVideo>

    @Query("SELECT * FROM offline_videos WHERE status != :completedStatus ORDER BY downloadOrder")
    fun incomplete(completedStatus: Int): Single<List<OfflineVideo>>

    @Query("SELECT * FROM offline_videos ORDER BY downloadOrder")
    fun all(): Single<List<OfflineVideo>>

    @Query("DELETE FROM offline_videos WHERE id = :videoId")
    fun delete(videoId: Long)

    @Query("DELETE FROM offline_videos")
    fun deleteAll()
}
