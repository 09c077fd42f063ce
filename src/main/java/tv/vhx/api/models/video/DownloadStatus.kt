package tv.vhx.api.models.video

/**
 * State of an offline download. The codes of the first states follow the download library's own
 * state order (new, info loaded, in progress, paused, completed, failed).
 */
enum class DownloadStatus(val code: Int) {
    QUEUED(0),
    FETCHING_INFO(1),
    IN_PROGRESS(2),
    PAUSED(3),
    COMPLETED(4),
    FAILED(5),
    STOPPED(6);

    /** Why a download waits or stopped. */
    enum class Reason(val code: Int) {
        NONE(0),
        NO_CONNECTION(1),
        WAITING_WIFI(2),
        WAITING_TO_RETRY(3),
        STOPPED_BY_USER(4),
        WAITING_DOWNLOAD_MANAGER(5),
        UNKNOWN(-1);

        companion object {
            /** An unknown code gives [UNKNOWN]. */
            fun fromValue(value: Int): Reason = values().firstOrNull { it.code == value } ?: UNKNOWN
        }
    }

    companion object {
        /** An unknown code gives [FAILED]. */
        fun fromValue(value: Int): DownloadStatus = values().firstOrNull { it.code == value } ?: FAILED
    }
}
