/*
 * Runs the app's download flow for videos without DRM from end to end. A download is started from
 * the video action bar, the item options dialog or DownloadClickHandler. Its state is read back
 * from the offline-content store through row(), and the system side of DownloadManager is played
 * by hand through Robolectric's shadow requests and finishAsTheSystem. The app works on background
 * schedulers, so each step polls with waitUntil until the stored row, the sync button, a
 * notification or a toast reaches the expected state. setUp must run first: it registers the
 * completion receiver and gives the download directory room.
 */
package tv.vhx.util.download

import android.app.Activity
import android.app.DownloadManager
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.net.URL
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.RestClient
import tv.vhx.api.models.authentication.OAuthToken
import tv.vhx.api.models.video.DownloadStatus
import tv.vhx.api.models.video.OfflineVideo
import tv.vhx.api.models.video.Video
import tv.vhx.api.models.video.subtitle.OfflineSubtitle
import tv.vhx.home.HomeActivity
import tv.vhx.home.PhoneScreens
import tv.vhx.home.PhoneScreens.tap
import tv.vhx.home.PhoneScreens.waitFor
import tv.vhx.permission.PermissionManager
import tv.vhx.testing.TestServer
import tv.vhx.testing.TestServer.waitUntil
import tv.vhx.ui.ItemOptionsDialog
import tv.vhx.util.download.manager.DLManager
import tv.vhx.util.download.manager.offlineContentApi
import tv.vhx.util.download.ui.DownloadClickHandler
import tv.vhx.util.download.ui.VideoSyncButton
import tv.vhx.video.VHXVideoActionBar

/**
 * Downloads of videos without DRM go through Android's DownloadManager: Robolectric's stands in for
 * the system service, so where the system would fetch the file and broadcast the end, the test does
 * ([finishAsTheSystem]). Everything else is the app's own code against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class DownloadsTest {

    /**
     * A getter rather than a stored value, so each use reads the Application of the test that is
     * running.
     */
    private val app: Context get() = RuntimeEnvironment.getApplication()
    private val downloadManager get() = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    @Before
    fun setUp() {
        TestServer.setUp()
        // the manifest declares it; Robolectric registers no manifest receivers here
        app.registerReceiver(DownloadEndedBroadcastReceiver(), IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        // Robolectric's StatFs reports 100,000 blocks in total, free and available for the
        // download directory, so the app's storage check passes until failuresShowTheirState
        // shrinks it.
        ShadowStatFs.registerStats(DLManager.downloadDir, 100_000, 100_000, 100_000)
    }

    /**
     * Runs the store query on the io scheduler and blocks for the answer. The result is null when
     * the video has no row, which the assertNull checks below rely on.
     */
    private fun row(videoId: Long): OfflineVideo? = offlineContentApi.get(videoId).subscribeOn(Schedulers.io()).blockingGet()

    /**
     * Resolves the action the app would take for a tap on a video in the given status. The context
     * is wrapped in AppTheme so that anything the handler shows is styled by the app theme; a new
     * handler is built on each call.
     */
    private fun click(videoId: Long, status: VideoDownloadStatus) =
            DownloadClickHandler.Builder().build().resolveAction(ContextThemeWrapper(app, R.style.AppTheme), videoId, status)

    /**
     * Returns the row only once it is IN_PROGRESS, so its downloadId already names a request in
     * the shadow DownloadManager.
     */
    private fun startDownload(videoId: Long): OfflineVideo {
        click(videoId, VideoDownloadStatus.NOT_DOWNLOADED)
        waitUntil { row(videoId)?.status == DownloadStatus.IN_PROGRESS }
        return row(videoId)!!
    }

    /**
     * Writes the file before marking the request and broadcasting. This way the receiver
     * registered in setUp, once it sees the status, finds the file at offlineVideo.path. Any
     * status other than STATUS_SUCCESSFUL skips the copy and only sets the status.
     */
    private fun finishAsTheSystem(offlineVideo: OfflineVideo, status: Int) {
        val request = shadowOf(downloadManager).getRequest(offlineVideo.downloadId)
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            // Fetches the request's own URI from the test server and copies the body into the path
            // the app chose for the video.
            URL(shadowOf(request).uri.toString()).openStream().use { input -> File(offlineVideo.path).outputStream().use { input.copyTo(it) } }
        }
        shadowOf(request).status = status
        // The extra carries the downloadId, and the receiver uses it to tell which stored row the
        // completed download belongs to.
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, offlineVideo.downloadId))
    }

    /**
     * Sets the token and email the app reads, then has PermissionManager refresh its permissions
     * in a throwaway Activity. Only the arrival of the callback is awaited, not its value, because
     * whether this email may download is asserted by the caller.
     */
    private fun signedInAs(email: String) {
        VHXApplication.preferences.privateOAuthToken = OAuthToken(accessToken = "token")
        VHXApplication.preferences.userEmail = email
        var granted: Boolean? = null
        PermissionManager.updatePermissionStatus(Robolectric.buildActivity(Activity::class.java).setup().get()) { granted = it }
        waitUntil { granted != null }
    }

    @Test
    fun downloadsTheVideoAndItsSubtitlesThenNotifies() {
        // the download button of the video screen's action bar
        val actions = mutableListOf<VHXVideoActionBar.Action>()
        val bar = VHXVideoActionBar(ContextThemeWrapper(app, R.style.AppTheme)).apply {
            setActionCallback { actions += it }
            setVideo(Video(id = 1))
        }
        // Signed in with this email, the download is refused: the bar emits one Forbidden action
        // aimed at DOWNLOAD, and no row is stored.
        signedInAs("brook@example.com")
        bar.performDownloadAction()
        assertEquals(VHXVideoActionBar.Action.Forbidden.Target.DOWNLOAD, (actions.single() as VHXVideoActionBar.Action.Forbidden).target)
        assertNull(row(1))

        // Signing in again with another email refreshes the permissions, and the same bar then
        // starts the download.
        signedInAs("ada@example.com")
        bar.performDownloadAction()
        waitUntil { row(1)?.status == DownloadStatus.IN_PROGRESS }
        val offlineVideo = row(1)!!
        val button = bar.menu.findItem(R.id.action_sync).actionView as VideoSyncButton
        // The DownloadManager request points at the video's media file on the test server.
        assertEquals(TestServer.baseUrl + "/media/videos/1.mp4", shadowOf(shadowOf(downloadManager).getRequest(offlineVideo.downloadId)).uri.toString())
        waitUntil { button.status == VideoDownloadStatus.DOWNLOADING }
        // The sync button picks up progress from the shadow request. Marking the request running
        // at half of totalBytes should move the button's progress there.
        shadowOf(shadowOf(downloadManager).getRequest(offlineVideo.downloadId)).apply {
            status = DownloadManager.STATUS_RUNNING
            totalSize = offlineVideo.totalBytes
            bytesSoFar = offlineVideo.totalBytes / 2
        }
        // The expected value uses integer arithmetic; for example, with totalBytes 1001 it is 500
        // * 100 / 1001 = 49, not 50.
        waitUntil { button.progress == (offlineVideo.totalBytes / 2 * 100 / offlineVideo.totalBytes).toInt() }
        val subtitles = { offlineContentApi.getSubtitles(1).subscribeOn(Schedulers.io()).blockingGet() }
        // Both subtitles of video 1 are fetched alongside the video, each with a VTT and an SRT
        // file.
        waitUntil { subtitles().size == 2 && subtitles().all { it.vttPath != null && it.srtPath != null } }
        assertTrue(subtitles().all { File(it.vttPath).readText().startsWith("WEBVTT") })

        finishAsTheSystem(offlineVideo, DownloadManager.STATUS_SUCCESSFUL)
        // The row and the button must both reach their finished states; the row alone would not
        // prove the UI followed.
        waitUntil { row(1)?.status == DownloadStatus.COMPLETED && button.status == VideoDownloadStatus.DOWNLOADED }
        // After completion the stored currentBytes equals the size of the file written in
        // finishAsTheSystem.
        assertEquals(File(offlineVideo.path).length(), row(1)!!.currentBytes)
        // The notification posted with id 0 is the app's own completion notice. Tapping it opens
        // HomeActivity with the video id in LaunchVideoExtra.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(0)
        assertEquals(app.getString(R.string.download_notification_title), notification.extras.getString("android.title"))
        val tapped = shadowOf(shadowOf(notification.contentIntent).savedIntent)
        assertEquals(HomeActivity::class.java.name, tapped.intentClass.name)
        assertEquals(1L, shadowOf(notification.contentIntent).savedIntent.getLongExtra("LaunchVideoExtra", 0))

        // a tap on the system's download notification opens the video too
        app.registerReceiver(DownloadNotificationClickBroadcastReceiver(), IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED))
        app.sendBroadcast(Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED)
                .putExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS, longArrayOf(offlineVideo.downloadId)))
        // The receiver reacts by starting an activity that carries video 1 in LaunchVideoExtra.
        waitUntil { shadowOf(app as android.app.Application).peekNextStartedActivity()?.getLongExtra("LaunchVideoExtra", 0) == 1L }
    }

    /**
     * Depth-first search in child order for a view whose whole text equals text. Returns the
     * TextView itself, or null when no view matches.
     */
    private fun View.withText(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).withText(text) }.firstOrNull()
        else -> null
    }

    /** Picks [option] in the options dialog of the first video of the list on screen. */
    private fun HomeActivity.pick(option: Int) {
        // Opens the options dialog of the first "⋮" on screen. The loop then waits for the dialog
        // fragment's view to contain the option's label.
        tap("⋮")
        var row: View? = null
        waitUntil {
            row = (supportFragmentManager.findFragmentByTag("ItemOptionsDialog") as? ItemOptionsDialog)?.view?.withText(getString(option))
            row != null
        }
        // The label found may not be the clickable view itself, so the search climbs to the
        // nearest ancestor with a click listener and clicks that.
        while (!row!!.hasOnClickListeners()) row = row!!.parent as View
        row!!.performClick()
        // Waiting until the dialog is gone keeps the next pick from finding this dialog's stale
        // rows.
        waitUntil { supportFragmentManager.findFragmentByTag("ItemOptionsDialog") == null }
    }

    @Test
    fun fromItemOptionsDownloadStopResumeAndDelete() {
        // Opens collection 21; the options picked below act on the download of video 3.
        val home = PhoneScreens.launch { putExtra(HomeActivity.LAUNCH_COLLECTION_EXTRA, 21L) }
        home.waitFor("Departure")
        home.pick(R.string.up_next_download)
        waitUntil { row(3)?.status == DownloadStatus.IN_PROGRESS }
        val first = row(3)!!
        home.pick(R.string.up_next_stop)
        waitUntil { row(3)?.status == DownloadStatus.STOPPED }
        // Stopping removes the request from the shadow DownloadManager as well as marking the row
        // STOPPED.
        assertNull(shadowOf(downloadManager).getRequest(first.downloadId))

        home.pick(R.string.up_next_download)
        waitUntil { row(3)?.status == DownloadStatus.IN_PROGRESS }
        // Read again after resuming, so finishAsTheSystem uses the row's current downloadId and
        // path.
        val resumed = row(3)!!
        finishAsTheSystem(resumed, DownloadManager.STATUS_SUCCESSFUL)
        waitUntil { row(3)?.status == DownloadStatus.COMPLETED }

        home.pick(R.string.up_next_remove)
        // Removing asks for confirmation first. The positive button deletes both the stored row
        // and the downloaded file.
        waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { row(3) == null }
        assertFalse(File(resumed.path).exists())
    }

    @Test
    fun failuresShowTheirState() {
        // the server has no file for a pending live video
        click(10, VideoDownloadStatus.NOT_DOWNLOADED)
        // The server has no media for video 10, so the click ends in the generic download error
        // toast and not a stored download.
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.video_download_error) }

        // on wifi, the system fails the download
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // Saved so that the network can be restored after each change below.
        val mobile = connectivity.activeNetworkInfo
        // Wifi is made the active network so that a failure reported by the system is stored as
        // FAILED and not as waiting for wifi.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        finishAsTheSystem(startDownload(4), DownloadManager.STATUS_FAILED)
        waitUntil { row(4)?.status == DownloadStatus.FAILED }
        shadowOf(connectivity).setActiveNetworkInfo(mobile)
        // a subtitle file the server doesn't have (404) goes back to queued
        io.reactivex.Completable.fromAction {
            okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url(TestServer.baseUrl + "/media/subtitles/4/en.vtt").build()).execute()
                    .use { SubtitleDownloadCallback(OfflineSubtitle(id = 401, videoId = 4), true).onResponse(it) }
        }.subscribeOn(Schedulers.io()).blockingAwait()
        // The subtitle row with id 401 for video 4 ends up in the queued status instead of a
        // failed one.
        assertEquals(listOf(OfflineSubtitle.STATUS_QUEUED), offlineContentApi.getSubtitles(4).blockingGet().map { it.vttDownloadStatus })

        // on a mobile network with downloads on wifi only (the default), the system waits for wifi
        shadowOf(shadowOf(downloadManager).getRequest(startDownload(5).downloadId)).status = DownloadManager.STATUS_PAUSED
        waitUntil { row(5)?.reason == DownloadStatus.Reason.WAITING_WIFI }
        // VideoDownloadStatus.from folds the stored IN_PROGRESS status with the WAITING_WIFI
        // reason into WAITING_CONNECTION for the UI.
        assertEquals(VideoDownloadStatus.WAITING_CONNECTION, VideoDownloadStatus.from(row(5)!!.status, row(5)!!.reason))
        // and with no network at all it waits for a connection
        shadowOf(connectivity).setActiveNetworkInfo(null)
        waitUntil { row(5)?.reason == DownloadStatus.Reason.NO_CONNECTION }
        shadowOf(connectivity).setActiveNetworkInfo(mobile)
        // a tap on the waiting download stops it
        click(5, VideoDownloadStatus.WAITING_CONNECTION)
        // Clicking a download in WAITING_CONNECTION stops it, which is recorded as the reason and
        // not as a new status.
        waitUntil { row(5)?.reason == DownloadStatus.Reason.STOPPED_BY_USER }

        // not enough room: a toast, no download
        ShadowStatFs.registerStats(DLManager.downloadDir, 100, 10, 10)
        click(6, VideoDownloadStatus.NOT_DOWNLOADED)
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.download_low_storage_description) }
        assertNull(row(6))
        // and again once 10 s have passed
        val toasts = ShadowToast.shownToastCount()
        // Advances the main looper's clock by 10 s before the same click is repeated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        click(6, VideoDownloadStatus.NOT_DOWNLOADED)
        waitUntil { ShadowToast.shownToastCount() == toasts + 1 }

        // no network at all: the download can't start, and the toast says why
        shadowOf(connectivity).setActiveNetworkInfo(null)
        // Nothing is expected to listen on port 1 of the loopback address, so every request fails.
        // The RestClient reset follows each base-URL change in these tests.
        VHXApplication.preferences.baseUrl = "http://127.0.0.1:1"
        RestClient.reset()
        click(7, VideoDownloadStatus.NOT_DOWNLOADED)
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.no_internet_connection) }
    }
}
