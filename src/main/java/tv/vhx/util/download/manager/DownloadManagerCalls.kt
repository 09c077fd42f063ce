package tv.vhx.util.download.manager

import android.app.DownloadManager

/** Function form of the [offlineContentApi] property, as PurchaseManager calls it. */
fun getOfflineContentApi() = offlineContentApi

/** Plain-function form of the [DownloadManager.queryStatus] extension. */
fun queryStatus(downloadManager: DownloadManager, downloadId: Long): Int = downloadManager.queryStatus(downloadId)
