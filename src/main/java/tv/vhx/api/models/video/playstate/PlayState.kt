package tv.vhx.api.models.video.playstate

import android.arch.persistence.room.Entity
import android.arch.persistence.room.ForeignKey
import android.arch.persistence.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import tv.vhx.api.models.video.Video

/**
 * Where the user stopped watching a video. Removed with its video.
 */
@Entity(
        tableName = "playstates",
        foreignKeys = [ForeignKey(entity = Video::class, parentColumns = ["id"], childColumns = ["videoId"], onDelete = ForeignKey.CASCADE)])
data class PlayState(
        @PrimaryKey @SerializedName("video_id") var videoId: Long = 0,
        @SerializedName("timecode") var timeCodeInSeconds: Long = 0,
        @SerializedName("duration") var durationInSeconds: Long = 0,
        @SerializedName("platform") var platform: String = PLATFORM,
        @SerializedName("timestamp") var timestamp: Long = System.currentTimeMillis()
) {
    /** The position to start playing at, in milliseconds; null when nothing was watched yet. */
    val timeCode: Long?
        get() = if (timeCodeInSeconds > 0) timeCodeInSeconds * 1000 else null

    companion object {
        const val PLATFORM = "android"
    }
}

/** How much of the video was watched, 0 to 100. */
val PlayState?.percentageViewed: Int
    get() = if (this == null || durationInSeconds <= 0) 0
            else (timeCodeInSeconds * 100 / durationInSeconds).coerceIn(0, 100).toInt()
