/*
 * Collapses the detailed DownloadStatus and its Reason into four coarse states that tell whether a
 * video is downloaded, downloading, waiting for a connection or not downloaded.
 */
package tv.vhx.util.download

import tv.vhx.api.models.video.DownloadStatus

enum class VideoDownloadStatus {
    DOWNLOADED,
    WAITING_CONNECTION,
    DOWNLOADING,
    NOT_DOWNLOADED;

    companion object {

        fun from(status: DownloadStatus, reason: DownloadStatus.Reason): VideoDownloadStatus {
            return when(status) {
                DownloadStatus.QUEUED,
                DownloadStatus.FETCHING_INFO-> DOWNLOADING
                DownloadStatus.FAILED-> NOT_DOWNLOADED
                DownloadStatus.COMPLETED -> DOWNLOADED
                // For a stop, only the reason decides: the three network-related reasons become
                // WAITING_CONNECTION, while a user stop and any other reason become
                // NOT_DOWNLOADED.
                DownloadStatus.STOPPED -> when(reason) {
                    DownloadStatus.Reason.NO_CONNECTION,
                    DownloadStatus.Reason.WAITING_WIFI,
                    DownloadStatus.Reason.WAITING_TO_RETRY-> WAITING_CONNECTION
                    DownloadStatus.Reason.STOPPED_BY_USER-> NOT_DOWNLOADED
                    else-> NOT_DOWNLOADED
                }
                // A paused download still counts as DOWNLOADING, not as waiting or stopped.
                DownloadStatus.PAUSED,
                DownloadStatus.IN_PROGRESS-> DOWNLOADING
            }
        }

    }

}
