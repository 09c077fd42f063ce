package tv.vhx.api.client.local.video

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy.IGNORE
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update
import io.reactivex.Single
import tv.vhx.api.models.video.Video

/**
 * Videos are inserted, or updated when present: a REPLACE would delete the old row and, through
 * the cascade, its subtitles, files and play state.
 */
@Dao
interface VideoDao {

    @Insert(onConflict = IGNORE)
    fun insert(vararg videos: Video)

    @Update
    fun update(vararg videos: Video)

    /**
     * Fails with EmptyResultSetException when no video has this id.
     */
    @Query("SELECT * FROM videos WHERE id = :videoId")
    fun get(videoId: Long): Single<Video>

    @Query("SELECT * FROM videos WHERE id IN (:videoIds)")
    fun getByIds(videoIds: List<Long>): Single<List<Video>>

    @Query("DELETE FROM videos WHERE id = :videoId")
    fun delete(videoId: Long)

    @Query("DELETE FROM videos")
    fun deleteAll()
}
