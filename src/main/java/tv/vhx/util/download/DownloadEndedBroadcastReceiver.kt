/*
 * Reacts to the DownloadManager completion broadcast by looking up the matching offline video on
 * an IO thread and recording its final state. A successful download is marked completed with its
 * byte count filled in, and it posts a notification that opens the home screen on that video. Any
 * other status resets progress and marks the video as either stopped while waiting for Wi-Fi or
 * failed. Whatever the outcome, DLManager is told that the current download finished once the
 * lookup terminates.
 */
package tv.vhx.util.download

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.support.v4.app.NotificationCompat
import io.reactivex.schedulers.Schedulers
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.video.DownloadStatus
import tv.vhx.extension.debugLog
import tv.vhx.home.HomeActivity
import tv.vhx.tablet.HomeTabletActivity
import tv.vhx.util.Device
import tv.vhx.util.SizeHelper
import tv.vhx.util.download.manager.DLManager
import tv.vhx.util.download.manager.queryStatus
import tv.vhx.util.download.state.DownloadState

class DownloadEndedBroadcastReceiver : BroadcastReceiver() {

    /**
     * The subscription returned below is not kept; the lookup runs to completion on its own.
     */
    @SuppressLint("CheckResult")
    override fun onReceive(context: Context, intent: Intent) {

        val action = intent.action
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == action) {

            // A missing extra yields 0, which is still looked up like any other id.
            val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0)

            // doAfterTerminate runs after both the success and the error callbacks, so DLManager
            // is notified even when the lookup fails.
            VimeoOTTApiClient.offlineContentApi.getByDownloadId(downloadId)
                    .subscribeOn(Schedulers.io())
                    .doAfterTerminate { DLManager.notifyCurrentDownloadFinished() }
                    .subscribe({
                        debugLog("Broadcast onReceive() next: DownloadId: $downloadId")

                        val reason: DownloadStatus.Reason

                        /* check whether the download has been completed, stopped, paused or pending */
                        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                        // Only STATUS_SUCCESSFUL counts as done; every other value returned by
                        // queryStatus goes to the else branch.
                        if (downloadManager.queryStatus(downloadId) == DownloadManager.STATUS_SUCCESSFUL) {

                            buildDownloadNotification(context, it.id)

                            it.status = DownloadStatus.COMPLETED
                            // This makes the stored progress read as complete; for example, a
                            // video stored at 320 of 500 bytes is saved as 500 of 500.
                            it.currentBytes = it.totalBytes
                            DLManager.updateDownloadState(DownloadState.newInstance(it))
                        } else {
                            /* status is stopped, paused or pending */

                            it.currentBytes = 0

                            /* wait for wifi when syncing is restricted to wifi */
                            if (VHXApplication.preferences.isToSyncOverWifiOnly && !Device.isUsingWifi) {
                                // With the Wi-Fi-only preference on and no Wi-Fi, the video is
                                // STOPPED with WAITING_WIFI instead of FAILED.
                                it.status = DownloadStatus.STOPPED
                                reason = DownloadStatus.Reason.WAITING_WIFI
                            } else {
                                // Any other unsuccessful status, including one that happens while
                                // Wi-Fi is available, is treated as a failure with an unknown
                                // reason.
                                it.status = DownloadStatus.FAILED
                                reason = DownloadStatus.Reason.UNKNOWN
                            }

                            it.reason = reason

                            DLManager.updateDownloadState(DownloadState.newInstance(it))
                        }
                    }, {
                        debugLog("Broadcast onReceive() error: DownloadId: $downloadId", it)
                    })

        }
    }

    /**
     * Android O and later need a channel, so the builder is bound to one there; older versions use
     * the constructor without a channel. The version check guards the NotificationChannel use that
     * NewApi would flag.
     */
    @SuppressLint("NewApi")
    private fun getNotificationBuilder(context: Context): NotificationCompat.Builder
    {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            val channelId = DOWNLOAD_NOTIFICATION_CHANNEL_ID
            val name = VHXApplication.iconName
            val importance = NotificationManager.IMPORTANCE_LOW
            val notificationChannel = NotificationChannel(channelId, name, importance)

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            notificationManager?.createNotificationChannel(notificationChannel)

            NotificationCompat.Builder(context, channelId)
        }
        else
        {
            NotificationCompat.Builder(context)
        }
    }

    /* Builds the notification shown when a download has completed */
    private fun buildDownloadNotification(context: Context, videoId: Long) {

        // Tablets open HomeTabletActivity, and the extra carries the video id for the home screen
        // to launch.
        val clazz = if (SizeHelper.isTablet(context)) HomeTabletActivity::class.java else HomeActivity::class.java
        val intent = Intent(context, clazz).apply {
            putExtra(HomeActivity.LAUNCH_VIDEO_EXTRA, videoId)
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent and replaces its
        // extras with the latest video id.
        val pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        val title = context.getString(R.string.download_notification_title)

        val builder = getNotificationBuilder(context)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(context.getString(R.string.download_notification_content))
                .setContentIntent(pIntent)
                .setAutoCancel(true)

        var notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        // The notification id is fixed at 0, so each completed download replaces the previous
        // completion notification instead of adding another.
        notificationManager?.notify(0, builder.build())
    }

}
