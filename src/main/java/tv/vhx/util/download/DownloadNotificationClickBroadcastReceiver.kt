/*
 * Handles clicks on the system download notification. It takes the first clicked download id,
 * resolves it to an offline video on an IO thread, and opens the phone or tablet home activity
 * with that video's id to launch.
 */
package tv.vhx.util.download

import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import tv.vhx.home.HomeActivity
import tv.vhx.tablet.HomeTabletActivity
import tv.vhx.util.Device
import tv.vhx.extension.debugLog
import tv.vhx.extension.infoLog
import tv.vhx.util.download.manager.offlineContentApi

class DownloadNotificationClickBroadcastReceiver : BroadcastReceiver() {

    /**
     * Synchronized only serializes starting the lookup; the lookup itself and the activity launch
     * run later on an IO thread.
     */
    @Synchronized
    override fun onReceive(context: Context, intent: Intent) {
        val ids = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS)
        // An empty id array yields null here, and the click is ignored.
        ids.firstOrNull()?.let { downloadId ->
            /* only care for the first one */
            infoLog("[STATUS] - NOTIFICATION RECEIVED first downloadId: $downloadId")
            offlineContentApi.getByDownloadId(downloadId)
                    .subscribeOn(Schedulers.io())
                    .subscribeBy(
                            onError = {
                                debugLog("Notification click error", it)
                            },
                            onSuccess = {
                                val clazz = if (Device.type == Device.Type.TABLET) HomeTabletActivity::class.java else HomeActivity::class.java
                                Intent(context, clazz).apply {
                                    putExtra(HomeActivity.LAUNCH_VIDEO_EXTRA, it.id)
                                    // Starting an activity from a context that is not an Activity,
                                    // such as a receiver's, requires FLAG_ACTIVITY_NEW_TASK.
                                    if (context !is Activity) {
                                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    }
                                    context.startActivity(this)
                                }
                            }
                    )
        }
    }
}
