/*
 * Builds immutable progress snapshots whose status and reason are stored as DownloadStatus integer
 * codes, taken either from a stored OfflineVideo or from a DTG DownloadItem. The DTG path maps the
 * item state to a status and derives a reason from the pause cause and DownloadStateRefresher's
 * connection state. Removal and failure get fixed snapshots with zero sizes.
 */
package tv.vhx.util.download.state

import com.kaltura.dtg.DownloadItem
import com.kaltura.dtg.DownloadStateReason
import tv.vhx.api.models.video.DownloadStatus
import tv.vhx.api.models.video.OfflineVideo
import com.kaltura.dtg.DownloadState as DtgDownloadState

data class DownloadState(val downloadId: Long, val state: Int, val reason: Int, val bytesDownloaded: Long, val totalSize: Long) {

    /**
     * Decodes the integer codes back to enum names for readable logs.
     */
    override fun toString(): String {
        return "DownloadState(id=$downloadId, state=${DownloadStatus.fromValue(state)}, reason=${DownloadStatus.Reason.fromValue(reason)}, downloaded=$bytesDownloaded, total=$totalSize )"
    }

    companion object {

        fun newInstance(offlineVideo: OfflineVideo): DownloadState {
            return DownloadState(offlineVideo.downloadId, offlineVideo.status.code, offlineVideo.reason.code, offlineVideo.currentBytes, offlineVideo.totalBytes)
        }

        /**
         * dtgReason is consulted only when the item is PAUSED.
         */
        fun newInstance(downloadItem: DownloadItem, dtgReason: DownloadStateReason? = null): DownloadState {
            val status = translateItemState(downloadItem)

            // A network pause becomes NO_CONNECTION only when the refresher reports no connection;
            // with any connection present it becomes WAITING_WIFI. A null or unmatched reason
            // gives NONE.
            val reason = if (downloadItem.state == DtgDownloadState.PAUSED) {
                val connectionState = DownloadStateRefresher.getConnectionState()
                if (dtgReason == DownloadStateReason.PAUSED_BY_NETWORK && connectionState == DownloadStateRefresher.ConnectionState.NO_CONNECTION) {
                    DownloadStatus.Reason.NO_CONNECTION.code
                } else if (dtgReason == DownloadStateReason.PAUSED_BY_NETWORK) {
                    DownloadStatus.Reason.WAITING_WIFI.code
                } else if (dtgReason == DownloadStateReason.PAUSED_BY_USER) {
                    DownloadStatus.Reason.STOPPED_BY_USER.code
                } else {
                    DownloadStatus.Reason.NONE.code
                }
            } else if (status == DownloadStatus.QUEUED) {
                DownloadStatus.Reason.WAITING_DOWNLOAD_MANAGER.code
            } else {
                0
            }

            // Paused items report zero downloaded bytes.
            val downloadedBytes = if (downloadItem.state == DtgDownloadState.PAUSED) 0L else downloadItem.downloadedSizeBytes

            // itemId must hold a numeric string, because toLong throws otherwise.
            return DownloadState(downloadItem.itemId.toLong(), status.code, reason, downloadedBytes, downloadItem.estimatedSizeBytes)
        }

        /**
         * A removal is recorded as a user stop with no progress, which VideoDownloadStatus.from
         * maps to NOT_DOWNLOADED.
         */
        fun fromDownloadRemoved(itemId: String): DownloadState {
            return DownloadState(itemId.toLong(), DownloadStatus.STOPPED.code, DownloadStatus.Reason.STOPPED_BY_USER.code, 0, 0)
        }

        fun fromDownloadFailure(itemId: String): DownloadState {
            return DownloadState(itemId.toLong(), DownloadStatus.FAILED.code, DownloadStatus.Reason.UNKNOWN.code, 0, 0)
        }

        /**
         * Any DTG state not listed falls back to FAILED.
         */
        private fun translateItemState(item: DownloadItem): DownloadStatus {
            return when(item.state) {
                DtgDownloadState.NEW-> DownloadStatus.FETCHING_INFO
                DtgDownloadState.INFO_LOADED-> DownloadStatus.QUEUED
                DtgDownloadState.IN_PROGRESS-> DownloadStatus.IN_PROGRESS
                DtgDownloadState.PAUSED-> DownloadStatus.STOPPED
                DtgDownloadState.COMPLETED-> DownloadStatus.COMPLETED
                DtgDownloadState.FAILED-> DownloadStatus.FAILED
                else-> DownloadStatus.FAILED
            }
        }

    }

}
