/*
 * Declares the Room data-access contract for cached video files grouped by videoId: save upserts
 * any number of files, listByVideo reads one video's files as a Single, and the two deletes clear
 * one video's files or the whole table.
 */
package tv.vhx.api.client.local.video.files

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy.REPLACE
import android.arch.persistence.room.Query
import io.reactivex.Single
import tv.vhx.api.models.video.VideoFile

@Dao
interface VideoFileDao {

    @Insert(onConflict = REPLACE)
    fun save(vararg videoFiles: VideoFile)

    /**
     * Emits an empty list, not an error, when the video has no files.
     */
    @Query("SELECT * FROM video_files WHERE videoId = :videoId")
    fun listByVideo(videoId: Long): Single<List<VideoFile>>

    @Query("DELETE FROM video_files WHERE videoId = :videoId")
    fun deleteByVideo(videoId: Long)

    @Query("DELETE FROM video_files")
    fun deleteAll()
}
