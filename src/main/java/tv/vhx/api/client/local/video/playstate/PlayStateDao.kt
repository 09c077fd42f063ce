package tv.vhx.api.client.local.video.playstate

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy.REPLACE
import android.arch.persistence.room.Query
import io.reactivex.Single
import tv.vhx.api.models.video.playstate.PlayState

@Dao
interface PlayStateDao {

    /**
     * The video's row must exist first (foreign key).
     */
    @Insert(onConflict = REPLACE)
    fun save(playState: PlayState)

    /**
     * Fails with EmptyResultSetException when the video has no play state.
     */
    @Query("SELECT * FROM playstates WHERE videoId = :videoId")
    fun get(videoId: Long): Single<PlayState>

    @Query("DELETE FROM playstates")
    fun deleteAll()
}
