package tv.vhx.api.models

import android.arch.persistence.room.TypeConverter
import tv.vhx.api.models.video.DownloadStatus

/**
 * Stores a status as its integer code; fromValue maps the code back on read.
 */
class DownloadStatusTypeConverter {

    @TypeConverter
    fun toInt(downloadStatus: DownloadStatus): Int {
        return downloadStatus.code
    }

    @TypeConverter
    fun toDownloadStatus(value: Int): DownloadStatus {
        return DownloadStatus.fromValue(value)
    }
}
