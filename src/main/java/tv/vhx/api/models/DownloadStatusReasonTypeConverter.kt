/*
 * Lets Room store a DownloadStatus.Reason as its integer code and rebuild it through
 * Reason.fromValue.
 */
package tv.vhx.api.models

import android.arch.persistence.room.TypeConverter
import tv.vhx.api.models.video.DownloadStatus

class DownloadStatusReasonTypeConverter {

    @TypeConverter
    fun toInt(downloadReason: DownloadStatus.Reason): Int {
        return downloadReason.code
    }

    @TypeConverter
    fun toDownloadStatusReason(value: Int): DownloadStatus.Reason {
        return DownloadStatus.Reason.fromValue(value)
    }

}
