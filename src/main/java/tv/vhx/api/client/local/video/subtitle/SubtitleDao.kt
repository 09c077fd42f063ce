/*
 * Room DAO for the subtitles table, where rows are keyed by subtitle id and grouped by videoId for
 * listing and bulk removal.
 */
package tv.vhx.api.client.local.video.subtitle

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy.REPLACE
import android.arch.persistence.room.Query
import io.reactivex.Single
import tv.vhx.api.models.video.subtitle.Subtitle

@Dao
interface SubtitleDao {

    @Insert(onConflict = REPLACE)
    fun save(subtitle: Subtitle)

    @Insert(onConflict = REPLACE)
    fun save(vararg subtitles: Subtitle)

    @Query("SELECT * FROM subtitles WHERE id = :subtitleId")
    fun get(subtitleId: Long): Single<Subtitle>

    @Query("SELECT * FROM subtitles WHERE videoId = :videoId")
    fun listByVideo(videoId: Long): Single<List<Subtitle>>

    /**
     * Unlike the Single-returning queries, this blocking read runs on the calling thread.
     */
    @Query("SELECT * from subtitles")
    fun all(): List<Subtitle>

    /**
     * REPLACE alone keeps old rows that are missing from a new set. Calling this before
     * save(vararg) swaps out a video's whole list.
     */
    @Query("DELETE FROM subtitles WHERE videoId = :videoId")
    fun deleteByVideo(videoId: Long)

    @Query("DELETE FROM subtitles WHERE id = :subtitleId")
    fun delete(subtitleId: Long)

    @Query("DELETE FROM subtitles")
    fun deleteAll()

}
