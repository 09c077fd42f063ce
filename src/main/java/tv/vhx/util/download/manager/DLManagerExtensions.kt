/*
 * Helpers for downloads: a free-space check that raises a throttled low-storage toast, the file
 * name for a download key, and a status lookup on Android's DownloadManager. checkStorage tests
 * DLManager.downloadDir through partitionHasEnoughSpace. It uses the shared DLManager.showedAlert
 * flag so that repeated failures within ten seconds show only one toast.
 */
package tv.vhx.util.download.manager

import android.app.DownloadManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import java.io.File
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.video.OfflineVideo
import tv.vhx.branded.brandedProductApiClient
import tv.vhx.extension.debugLog

val productApiClient = VimeoOTTApiClient.brandedProductApiClient
val offlineContentApi = VimeoOTTApiClient.offlineContentApi

/**
 * Returns false when space is short. The toast and the later flag reset are both posted to the
 * main looper, so this can be called from any thread.
 */
fun checkStorage(context: Context, video: OfflineVideo): Boolean {
    if (!partitionHasEnoughSpace(video, DLManager.downloadDir)) {
        if (!DLManager.showedAlert) {
            DLManager.showedAlert = true
            Handler(Looper.getMainLooper()).post {
                try {
                    VHXApplication.showToast(R.string.download_low_storage_description)
                } catch (e: Exception) { }
            }
            // Allow the low storage alert to be shown again after 10 seconds
            Handler(Looper.getMainLooper()).postDelayed({ DLManager.showedAlert = false }, 10000)
        }
        return false
    }
    return true
}

/**
 * A null folder counts as too little space. For example, 4096-byte blocks × 1,000,000 available
 * blocks gives 4,096,000,000 free bytes, which fits a video of up to 3,991,142,400 bytes.
 */
fun partitionHasEnoughSpace(video: OfflineVideo, folder: File?): Boolean {
    if (null == folder) {
        return false
    }
    val stat = StatFs(folder.path)
    val blockSize = stat.blockSizeLong
    val availableBlocks = stat.availableBlocksLong
    val free = blockSize * availableBlocks
    // Keep 100 MB free on top of the video size
    val required = video.totalBytes + 104857600L
    return free >= required
}

/**
 * Prefixes the key with a dot, so key 42 becomes ".42".
 */
fun getFilename(downloadKey: Long) = ".$downloadKey"

/**
 * Returns the row's COLUMN_STATUS, or -1 when no row matches or the query throws. The cursor is
 * closed in every case.
 */
fun DownloadManager.queryStatus(downloadId: Long): Int {
    val query = query(DownloadManager.Query().setFilterById(downloadId))
    val currentStatus = try {
        if (query.moveToFirst()) query.getInt(query.getColumnIndex(DownloadManager.COLUMN_STATUS)) else -1
    } catch (e: Exception) {
        debugLog("DownloadManager query exception", e)
        -1
    } finally {
        query.close()
    }
    return currentStatus
}
