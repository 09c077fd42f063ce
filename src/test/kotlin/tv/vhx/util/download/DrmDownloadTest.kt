/*
 * Downloads a video that has DRM through the DTG ContentManager, from the first click with no
 * network to offline playback. The click stores a row that is waiting for a connection. The app
 * then schedules an android-job job with a network constraint, and the test plays the system by
 * switching to wifi and calling PlatformJobService.onStartJob itself. A DownloadStateListener
 * proxy holds the download at its start, so the in-progress notification can be checked before the
 * latch releases it. Finally the network and API are cut off, and the completion notification's
 * intent is used to open the video, which must play from the local file with its local subtitles.
 */
package tv.vhx.util.download

import android.app.Activity
import android.app.NotificationManager
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.TextView
import com.evernote.android.job.v21.PlatformJobService
import com.kaltura.dtg.DownloadStateListener
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowStatFs
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.RestClient
import tv.vhx.api.models.authentication.OAuthToken
import tv.vhx.api.models.video.DownloadStatus
import tv.vhx.api.models.video.OfflineVideo
import tv.vhx.home.HomeActivity
import tv.vhx.permission.PermissionManager
import tv.vhx.testing.TestServer
import tv.vhx.testing.TestServer.waitUntil
import tv.vhx.util.download.manager.DLManager
import tv.vhx.util.download.manager.offlineContentApi
import tv.vhx.util.download.ui.DownloadClickHandler
import tv.vhx.video.VideoDetailFragment
import tv.vhx.video.playback.VHXPlayerService

/**
 * A DRM video downloads through the download-to-go ContentManager (stubs/libs/dtg). Its own class:
 * android-job's JobManager keeps the first Application of the JVM, and each test class gets a
 * fresh JVM. Where the system's JobScheduler would start android-job's service, the test does.
 */
@RunWith(RobolectricTestRunner::class)
class DrmDownloadTest {

    /**
     * Read on each use, so it is always the Application of the running test.
     */
    private val app: Context get() = RuntimeEnvironment.getApplication()

    /**
     * Signs in as a user who may download and waits for PermissionManager's answer, since the
     * click below depends on it. StatFs is given room for the download directory.
     */
    @Before
    fun setUp() {
        TestServer.setUp()
        ShadowStatFs.registerStats(DLManager.downloadDir, 100_000, 100_000, 100_000)
        VHXApplication.preferences.privateOAuthToken = OAuthToken(accessToken = "token")
        VHXApplication.preferences.userEmail = "ada@example.com"
        var granted: Boolean? = null
        PermissionManager.updatePermissionStatus(Robolectric.buildActivity(Activity::class.java).setup().get()) { granted = it }
        waitUntil { granted != null }
    }

    private fun row(videoId: Long): OfflineVideo? = offlineContentApi.get(videoId).subscribeOn(Schedulers.io()).blockingGet()

    private fun click(videoId: Long, status: VideoDownloadStatus) =
            DownloadClickHandler.Builder().build().resolveAction(ContextThemeWrapper(app, R.style.AppTheme), videoId, status)

    @Test
    fun drmDownloadWaitsForTheNetworkResumesInItsJobNotifiesAndPlaysOffline() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // With no active network, the download is stored with the NO_CONNECTION reason and is not
        // started.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        click(13, VideoDownloadStatus.NOT_DOWNLOADED)
        waitUntil { row(13)?.reason == DownloadStatus.Reason.NO_CONNECTION }
        // The license URL is resolved from the server for video 13 and kept on the row for offline
        // use.
        assertEquals(TestServer.baseUrl + "/videos/13/license", row(13)!!.licenseUrl)

        // The system runs android-job's job once its network constraint holds: wifi, as downloads
        // are on wifi only. The download it resumes is held at its start to see the progress.
        var job: JobInfo? = null
        // Polls the JobScheduler until the job for android-job's PlatformJobService is pending.
        waitUntil {
            job = app.getSystemService(JobScheduler::class.java).allPendingJobs.firstOrNull { it.service.className == PlatformJobService::class.java.name }
            job != null
        }
        // NETWORK_TYPE_UNMETERED is the constraint that matches the wifi-only download setting.
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, job!!.networkType)
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        val held = CountDownLatch(1)
        // The proxy answers every listener call with null, but blocks the thread calling
        // onDownloadStart until held is counted down. That keeps the download in progress while
        // the notification is checked.
        DLManager.contentManager.addDownloadStateListener(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(DownloadStateListener::class.java)) { _, method, _ ->
            if (method.name == "onDownloadStart") held.await()
            null
        } as DownloadStateListener)
        // Builds JobParameters through its 13-parameter constructor so that onStartJob receives
        // the pending job's id and both of its extras bundles. The remaining arguments are left
        // null, zero or false.
        Robolectric.setupService(PlatformJobService::class.java).onStartJob(JobParameters::class.java.constructors.single { it.parameterCount == 13 }
                .newInstance(null, null, job!!.id, job!!.extras, job!!.transientExtras, null, 0, false, false, false, null, null, null) as JobParameters)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Each poll advances the main looper by 100 ms, so the notification work posted there runs
        // while waiting.
        waitUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // The notification is looked up by tag "13" and id 321. The in-progress text shows
            // while onDownloadStart is still blocked.
            notifications.getNotification("13", 321)?.extras?.getString("android.text") == app.getString(R.string.download_in_progress_notification_content)
        }
        // The in-progress notification is titled with the video's name.
        assertEquals("Vault Session", notifications.getNotification("13", 321).extras.getString("android.title"))
        // Releases the blocked listener call so the download can go on to completion.
        held.countDown()
        waitUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Completion is checked on both the row and the same notification, which is updated to
            // the completed title.
            row(13)?.status == DownloadStatus.COMPLETED &&
                    notifications.getNotification("13", 321)?.extras?.getString("android.title") == app.getString(R.string.download_notification_title)
        }
        val done = row(13)!!
        // The file on disk matches the size recorded for the download.
        assertEquals(done.totalBytes, File(done.path).length())

        // tapped while offline: the video plays from its file with its downloaded subtitles
        shadowOf(connectivity).setActiveNetworkInfo(null)
        // No network and an unreachable API, so playback can only come from stored data.
        VHXApplication.preferences.baseUrl = "http://127.0.0.1:1"
        RestClient.reset()
        // Binding to VHXPlayerService hands the activity this instance, whose currentPlayer is
        // inspected below. The simulated media lasts 2,000 ms.
        val service = Robolectric.setupService(VHXPlayerService::class.java)
        shadowOf(app as android.app.Application).setComponentNameAndServiceForBindService(ComponentName(app, VHXPlayerService::class.java), service.onBind(null))
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2_000, 0) }
        // Starts HomeActivity with the intent saved in the notification's contentIntent, as a tap
        // on the notification would.
        val home = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(notifications.getNotification("13", 321).contentIntent).savedIntent).setup().get()
        var detail: VideoDetailFragment? = null
        waitUntil {
            detail = home.supportFragmentManager.fragments.filterIsInstance<VideoDetailFragment>().firstOrNull()
            detail?.view?.findViewById<TextView>(R.id.video_info_title)?.text?.toString() == "Vault Session"
        }
        // Clicking the player area starts playback of the video shown.
        detail!!.view!!.findViewById<View>(R.id.video_player_container).performClick()
        waitUntil { service.currentPlayer?.isPlaying == true }
        val played = service.currentPlayer!!.playbackInfo
        // The player's URI is the downloaded file and not a network address.
        assertEquals(Uri.fromFile(File(done.path)).toString(), played.uri)
        val subtitle = played.subtitles.single().vttUrl
        // The single subtitle is loaded from a VTT file under the download directory.
        assertTrue(subtitle.startsWith(DLManager.downloadDir!!.path) && File(subtitle).readText().startsWith("WEBVTT"))
    }
}
