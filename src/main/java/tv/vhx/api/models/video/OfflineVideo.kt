/*
 * Room row for one offline video, holding its download progress, its DRM license details, and its
 * status with the reason for that status. The fields are mutable so a row can be updated in place,
 * and the helpers read only status, reason and licenseUrl.
 */
package tv.vhx.api.models.video

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

/**
 * A video downloaded (or being downloaded) for offline playback; [id] is the video id.
 */
@Entity(tableName = "offline_videos")
data class OfflineVideo(
        @PrimaryKey var id: Long = 0,
        var path: String? = null,
        var format: String = "",
        var quality: String = "",
        var mimeType: String? = null,
        var videoTitle: String = "",
        var duration: Long = 0,
        var currentBytes: Long = 0,
        var totalBytes: Long = 0,
        var thumbnailUrl: String = "",
        var downloadId: Long = 0,
        var licenseUrl: String? = null,
        var assetId: String? = null,
        var merchant: String? = null,
        var offlineLicenseId: ByteArray? = null,
        var qualitySelfUrl: String = "",
        var method: String = "",
        var codec: String = "",
        var drmExpirationDate: Long = 0,
        var parentName: String? = null,
        var downloadOrder: Long = 0,
        var reason: DownloadStatus.Reason = DownloadStatus.Reason.NONE,
        var status: DownloadStatus = DownloadStatus.QUEUED
) {
    val isCompleted: Boolean
        get() = status == DownloadStatus.COMPLETED

    /**
     * Any non-empty license address counts as DRM, so updateLicense keeps this true when the API
     * sends no new address.
     */
    fun hasDrm(): Boolean = !licenseUrl.isNullOrEmpty()

    /**
     * Only a STOPPED download with one of these three network reasons waits for a connection;
     * STOPPED_BY_USER or a PAUSED status does not.
     */
    fun isWaitingConnection(): Boolean = status == DownloadStatus.STOPPED && reason in setOf(
            DownloadStatus.Reason.NO_CONNECTION, DownloadStatus.Reason.WAITING_WIFI, DownloadStatus.Reason.WAITING_TO_RETRY)
}
