/*
 * Polls Android's DownloadManager once a second on a daemon thread and pushes the progress and
 * waiting reason of each unfinished download into DLManager. The loop ends on its own after a pass
 * that finds nothing pending, so start has to be called again when new downloads are queued.
 * getConnectionState is public and is also used by the loop to choose a waiting reason.
 */
package tv.vhx.util.download.state

import android.app.DownloadManager
import android.content.Context
import android.net.ConnectivityManager
import tv.vhx.VHXApplication
import tv.vhx.api.models.video.DownloadStatus
import tv.vhx.util.Device
import tv.vhx.util.download.manager.DLManager

/**
 * Name given to the refresher's thread, so it can be spotted in thread dumps.
 */
private const val THREAD_NAME = "DownloadStateRefresher"

/**
 * Tells the connection state, and while Android's DownloadManager runs downloads of the app,
 * stores their progress and waiting states every second on its own thread.
 */
object DownloadStateRefresher {

    enum class ConnectionState { NO_CONNECTION, WIFI, MOBILE }

    private var thread: Thread? = null

    fun getConnectionState(): ConnectionState {
        val connectivityManager = VHXApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = connectivityManager.activeNetworkInfo
        return when {
            info == null || !info.isConnected -> ConnectionState.NO_CONNECTION
            info.type == ConnectivityManager.TYPE_WIFI -> ConnectionState.WIFI
            else -> ConnectionState.MOBILE
        }
    }

    @Synchronized
    fun start() {
        // Being synchronized, together with this check, keeps repeated calls from running two
        // loops at once. A thread whose loop has ended is replaced by a new one.
        if (thread?.isAlive == true) return
        thread = Thread({
            try {
                // Stops after a pass that found nothing pending. An interrupt during the sleep
                // also ends the loop.
                while (refresh()) Thread.sleep(1000)
            } catch (e: InterruptedException) {
                // stops refreshing
            }
        }, THREAD_NAME).apply {
            // A daemon thread does not keep the process alive.
            isDaemon = true
            start()
        }
    }

    /** Stores the state of every unfinished download; false when there is none. */
    private fun refresh(): Boolean {
        val downloadManager = VHXApplication.context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        var any = false
        downloadManager.query(DownloadManager.Query()).use { cursor ->
            while (cursor.moveToNext()) {
                val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                // Finished rows are skipped, so pending, running and paused downloads all count as
                // active.
                if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) continue
                any = true
                val waiting = status == DownloadManager.STATUS_PAUSED
                // A running download gets no reason. A paused one gets the first reason that fits,
                // in this order: no connection, then the Wi-Fi-only setting while not on Wi-Fi,
                // and otherwise waiting to retry.
                val reason = when {
                    !waiting -> DownloadStatus.Reason.NONE
                    getConnectionState() == ConnectionState.NO_CONNECTION -> DownloadStatus.Reason.NO_CONNECTION
                    VHXApplication.preferences.isToSyncOverWifiOnly && !Device.isUsingWifi -> DownloadStatus.Reason.WAITING_WIFI
                    else -> DownloadStatus.Reason.WAITING_TO_RETRY
                }
                // Paused rows are stored as STOPPED and all others as IN_PROGRESS, each with its
                // download id, bytes so far and total size.
                DLManager.updateDownloadState(DownloadState(
                        cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)),
                        (if (waiting) DownloadStatus.STOPPED else DownloadStatus.IN_PROGRESS).code,
                        reason.code,
                        cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)),
                        cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))))
            }
        }
        return any
    }
}
