/*
 * Drives the phone app's video screen in Robolectric against the test server and checks what the
 * player service reports. setUp starts one VHXPlayerService and binds it, so the app and the tests
 * see the same instance. Each test launches HomeActivity on a collection or a video, signs in
 * through PhoneScreens, then polls with waitUntil until the detail title and service.currentPlayer
 * agree. The live-event tests change server state mid-test, either through TestServer.admin or by
 * pointing the API base URL at a closed port.
 */
package tv.vhx.video

import android.content.ComponentName
import android.view.View
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.RestClient
import tv.vhx.home.HomeActivity
import tv.vhx.home.PhoneScreens
import tv.vhx.home.PhoneScreens.idle
import tv.vhx.home.PhoneScreens.launch
import tv.vhx.home.PhoneScreens.shows
import tv.vhx.home.PhoneScreens.tap
import tv.vhx.home.PhoneScreens.waitFor
import tv.vhx.testing.TestServer
import tv.vhx.testing.TestServer.waitUntil
import tv.vhx.video.playback.VHXPlayerService

/**
 * Playback jobs of the video screen opened from the phone app by a subscriber: moving through a
 * playlist, the up next countdown at the end, and live events. The device's media player is
 * Robolectric's simulated MediaPlayer.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
class VideoPlaybackJobsTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var service: VHXPlayerService

    @Before
    fun setUp() {
        service = Robolectric.setupService(VHXPlayerService::class.java)
        // Registering the service's binder for its component means the app's bindService gets this
        // very instance, so service.currentPlayer in the tests is the player the screen drives.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, VHXPlayerService::class.java), service.onBind(null))
        // Every media source reports 60,000 ms long with no preparation delay, so playback starts
        // at once and outlasts each test unless a test sets a shorter length.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
    }

    /**
     * Title text of the first attached VideoDetailFragment; null while no such fragment or title
     * view exists, so the waitUntil conditions can compare it straight to a string.
     */
    private fun HomeActivity.title() = supportFragmentManager.fragments.filterIsInstance<VideoDetailFragment>().firstOrNull()?.infoTitle?.text?.toString()

    /** Opens Staff Picks (Opening Night, Homecoming, Harbor Lights) and its first video. */
    private fun openPlaylist(): HomeActivity {
        val home = launch { putExtra(HomeActivity.LAUNCH_COLLECTION_EXTRA, 30L) }
        PhoneScreens.signIn(home)
        home.waitFor("Opening Night")
        home.tap("Opening Night")
        waitUntil { home.title() == "Opening Night" && service.currentPlayer?.isPlaying == true }
        return home
    }

    private fun openVideo(id: Long): HomeActivity {
        val home = launch { putExtra(HomeActivity.LAUNCH_VIDEO_EXTRA, id) }
        PhoneScreens.signIn(home)
        // Any non-empty title means the detail has loaded; the click on the player container then
        // starts playback, and callers wait for their own conditions afterwards.
        waitUntil { home.title()?.isNotEmpty() == true }
        home.findViewById<View>(R.id.video_player_container).performClick()
        return home
    }

    /**
     * Depth-first search of the view tree for a matching contentDescription: a view is checked
     * before its children, children go in index order, and the first hit wins. It returns null
     * when nothing matches, which the !! in the tests turns into a failure.
     */
    private fun View.described(text: String): View? = when {
        contentDescription == text -> this
        this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).described(text) }.firstOrNull()
        else -> null
    }

    /** Featured mixes videos and collections: Next skips the series after Free Preview. */
    @Test
    fun nextAndPreviousMoveThroughThePlaylist() {
        val home = launch { putExtra(HomeActivity.LAUNCH_COLLECTION_EXTRA, 10L) }
        PhoneScreens.signIn(home)
        home.waitFor("Free Preview")
        home.tap("Free Preview")
        waitUntil { home.title() == "Free Preview" && service.currentPlayer?.isPlaying == true }
        home.window.decorView.described(app.getString(R.string.player_next))!!.performClick()
        waitUntil { home.title() == "Behind the Scenes" && service.currentPlayer?.isPlaying == true }
        home.window.decorView.described(app.getString(R.string.player_previous))!!.performClick()
        waitUntil { home.title() == "Free Preview" && service.currentPlayer?.isPlaying == true }
    }

    @Test
    fun upNextEntryOpensAndBackReturns() {
        val home = openPlaylist()
        home.tap("Harbor Lights")
        waitUntil { home.title() == "Harbor Lights" && service.currentPlayer?.isPlaying == true }
        Thread.sleep(500)
        home.onBackPressed()
        // getChildAt(1) is the up next list's second entry, so this condition also holds off until
        // the list has at least two children.
        waitUntil { home.title() == "Opening Night" && home.findViewById<ViewGroup>(R.id.up_next_list)?.getChildAt(1) != null }
        // Back again before the entry has loaded
        home.findViewById<ViewGroup>(R.id.up_next_list).getChildAt(1).performClick()
        Thread.sleep(1000)
        home.onBackPressed()
        waitUntil { home.title() == "Opening Night" && service.currentPlayer?.isPlaying == true }
    }

    @Test
    fun upNextCountdownPlaysTheNextVideoAtTheEnd() {
        // Media is 3,000 ms long here, shorter than the 3,500 passed to idle below, so the first
        // video's end falls inside that idle while its title is still shown.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3_000, 0) }
        val home = openPlaylist()
        idle(3500)
        assertTrue(home.shows("Up next in"))
        assertTrue(home.shows("Homecoming"))
        assertEquals("Opening Night", home.title())
        // Each poll calls idle(500) before checking the title and player.
        waitUntil { idle(500); home.title() == "Homecoming" && service.currentPlayer?.isPlaying == true }
    }

    @Test
    fun scheduledLiveEventPlaysOnceOnAir() {
        val home = openVideo(10)
        home.waitFor(app.getString(R.string.live_event_scheduled_for))
        assertFalse(service.currentPlayer!!.isPlaying)
        // Sets video 10's live status to started on the test server; the player must then start on
        // its own within 15,000 ms.
        TestServer.admin("/admin/videos/10/live?status=started")
        waitUntil(15_000) { service.currentPlayer?.isPlaying == true }
        assertFalse(home.shows(app.getString(R.string.live_event_scheduled_for)))
    }

    @Test
    fun closedScheduledEventStaysSilentWhenItGoesOnAir() {
        val home = openVideo(10)
        home.waitFor(app.getString(R.string.live_event_scheduled_for))
        // Kept so it can still be checked after Back, when service.currentPlayer has gone to null.
        val player = service.currentPlayer!!
        Thread.sleep(500)
        home.onBackPressed()
        waitUntil { service.currentPlayer == null }
        TestServer.admin("/admin/videos/10/live?status=started")
        // Seven seconds of real time plus idle(2000) pass after the status change; the closed
        // screen's old player must still not be playing.
        Thread.sleep(7000)
        idle(2000)
        assertFalse(player.isPlaying)
    }

    @Test
    fun endedLiveEventSaysSo() {
        val home = openVideo(11)
        home.waitFor(app.getString(R.string.live_event_finished))
        assertFalse(service.currentPlayer!!.isPlaying)
    }

    @Test
    fun liveStatusThatCannotBeFetchedShowsTheErrorView() {
        val home = openVideo(10)
        home.waitFor(app.getString(R.string.live_event_scheduled_for))
        // Port 9 on the loopback host, with RestClient.reset so later calls use the new base URL.
        // The live-status fetch then fails, and the error view must show within 30,000 ms.
        VHXApplication.preferences.baseUrl = "http://127.0.0.1:9"
        RestClient.reset()
        waitUntil(30_000) { home.findViewById<View>(R.id.video_error_view).visibility == View.VISIBLE }
        assertTrue(home.shows(app.getString(R.string.video_error_generic)))
    }
}
