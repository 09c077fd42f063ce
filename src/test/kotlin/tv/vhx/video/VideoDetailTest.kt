/*
 * Drives the video detail screen in HomeActivity against the test server, with Robolectric's
 * simulated MediaPlayer behind VHXPlayerService. setUp binds one service instance whose
 * currentPlayer every test inspects. open() launches HomeActivity on a video and waits until its
 * VideoDetailFragment shows a title, and play() clicks the player area and waits for playback.
 * api() talks to the server directly, with the token from signIn, to set up or check server state
 * such as the play position, the view count and the watchlist. Tests that cut the network change
 * the base URL and reset RestClient, then restore both before retrying.
 */
package tv.vhx.video

import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonObject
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import java.time.Duration
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.RestClient
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.authentication.OAuthToken
import tv.vhx.api.models.video.DownloadStatus
import tv.vhx.api.models.video.OfflineVideo
import tv.vhx.home.HomeActivity
import tv.vhx.home.PhoneScreens
import tv.vhx.home.PhoneScreens.waitFor
import tv.vhx.home.PhoneScreens.tap
import tv.vhx.permission.PermissionManager
import tv.vhx.testing.TestServer
import tv.vhx.testing.TestServer.waitUntil
import tv.vhx.util.download.manager.DLManager
import tv.vhx.video.playback.VHXPlayerService
import tv.vhx.home.PhoneScreens.texts

/**
 * The video screen opened from the phone app against the stand-in server; the device's media
 * player is Robolectric's simulated MediaPlayer (a 60 s video).
 */
@RunWith(RobolectricTestRunner::class)
class VideoDetailTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set up in setUp; tests read its currentPlayer to see what is playing and where.
     */
    private lateinit var service: VHXPlayerService
    /**
     * Bearer token for api(); null until signIn, so calls made before signing in are anonymous.
     */
    private var token: String? = null

    @Before
    fun setUp() {
        TestServer.setUp()
        service = Robolectric.setupService(VHXPlayerService::class.java)
        // Makes bindService from the app return this service's binder, so the screen and the test
        // share one player service.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, VHXPlayerService::class.java), service.onBind(null))
        // Each simulated media item lasts 60,000 ms and has no preparation delay, unless a test
        // replaces the provider.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
    }

    /**
     * Sends one request over HttpURLConnection and parses the body as a JSON object. A body, when
     * given, is sent form-encoded. An error status makes inputStream throw, so this helper is only
     * used for requests expected to succeed.
     */
    private fun api(method: String, path: String, body: String? = null): JsonObject {
        val c = URL(TestServer.baseUrl + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        token?.let { c.setRequestProperty("Authorization", "Bearer $it") }
        if (body != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        // The connection is closed in finally even when reading or parsing fails.
        return try { Gson().fromJson(c.inputStream.reader().readText(), JsonObject::class.java) } finally { c.disconnect() }
    }

    /**
     * Uses the password grant for the email, then stores the token both for api() and in the app's
     * preferences, which the app reads when it calls the server.
     */
    private fun signIn(email: String) {
        val json = api("POST", "/oauth/token", "grant_type=password&username=$email&password=secret123")
        val oauth = Gson().fromJson(json, OAuthToken::class.java)
        token = oauth.accessToken
        VHXApplication.preferences.privateOAuthToken = oauth
        VHXApplication.preferences.userEmail = email
    }

    /**
     * The title is empty until the video's details arrive, so a non-empty title means the screen
     * has loaded. Returns the controller so tests can pause, resume or press back.
     */
    private fun open(videoId: Long): Pair<ActivityController<HomeActivity>, VideoDetailFragment> {
        val intent = Intent(app, HomeActivity::class.java).putExtra(HomeActivity.LAUNCH_VIDEO_EXTRA, videoId)
        val controller = Robolectric.buildActivity(HomeActivity::class.java, intent).setup()
        var fragment: VideoDetailFragment? = null
        waitUntil {
            fragment = controller.get().supportFragmentManager.fragments.filterIsInstance<VideoDetailFragment>().firstOrNull()
            fragment?.view?.findViewById<TextView>(R.id.video_info_title)?.text?.isNotEmpty() == true
        }
        return controller to fragment!!
    }

    private fun VideoDetailFragment.text(id: Int) = view!!.findViewById<TextView>(id).text.toString()

    /**
     * Moves the main looper's clock forward, running any delayed work that falls due.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun play(fragment: VideoDetailFragment) {
        fragment.view!!.findViewById<View>(R.id.video_player_container).performClick()
        waitUntil { service.currentPlayer?.isPlaying == true }
    }

    @Test
    fun detailShowsTheVideo() {
        val (_, fragment) = open(1)
        assertEquals("Opening Night", fragment.text(R.id.video_info_title))
        // The subtitle line begins with the video's duration as formatted by the app.
        assertTrue(fragment.text(R.id.video_info_subtitle).startsWith("2 sec"))
    }

    /** Staff Picks: Opening Night, Homecoming, Harbor Lights. */
    @Test
    fun upNextListsTheVideosAfterThePlayingOneReadablyOnTheWhitePanel() {
        // Collection 30 holds three videos. Opening the middle one should leave only the last in
        // its up-next list.
        val home = PhoneScreens.launch { putExtra(HomeActivity.LAUNCH_COLLECTION_EXTRA, 30L) }
        home.waitFor("Homecoming")
        home.tap("Homecoming")
        fun detail() = home.supportFragmentManager.fragments.filterIsInstance<VideoDetailFragment>().firstOrNull()?.view
        var rows = emptyList<View>()
        waitUntil {
            val list = detail()?.findViewById<ViewGroup>(R.id.up_next_list)
            // Copies the list's current children, or leaves the list empty while the list view
            // does not exist yet.
            rows = list?.let { (0 until it.childCount).map { i -> it.getChildAt(i) } }.orEmpty()
            rows.isNotEmpty()
        }
        assertEquals(listOf("Harbor Lights"), rows.map { it.findViewById<TextView>(R.id.collection_item_title).text.toString() })
        // The panel is white: neither the title, the options nor the duration line is white or light grey.
        val colours = rows.flatMap { row -> listOf(R.id.collection_item_title, R.id.collection_item_options, R.id.collection_item_subtitle).map { row.findViewById<TextView>(it).currentTextColor } }
        // A colour counts as too light when it is not fully transparent and its red channel is
        // above 0x80. For example, white 0xFFFFFFFF has red 255 and fails, while 0xFF333333 has
        // red 51 and passes.
        assertTrue(colours.none { Color.alpha(it) > 0 && Color.red(it) > 0x80 })

        rows[0].performClick()
        waitUntil { detail()?.findViewById<TextView>(R.id.video_info_title)?.text?.toString() == "Harbor Lights" }
        val tabs = detail()!!.findViewById<android.support.v4.view.ViewPager>(R.id.view_pager).adapter!!
        // For the last video of the collection, no tab has the up-next title.
        assertFalse((0 until tabs.count).any { tabs.getPageTitle(it) == app.getString(R.string.video_tab_up_next) }) // nothing follows
    }

    @Test
    fun signedOutUserGetsTheSubscriptionGateInsteadOfPlayback() {
        val (controller, fragment) = open(1)
        fragment.view!!.findViewById<View>(R.id.video_player_container).performClick()
        // Without signing in, clicking the player shows the subscription screen and nothing plays.
        waitUntil { controller.get().supportFragmentManager.fragments.any { it.javaClass.simpleName == "SubscriptionFragment" } }
        assertFalse(service.currentPlayer?.isPlaying == true)
    }

    @Test
    fun subscriberResumesFromPlayStateReportsPositionAndCountsOneView() {
        signIn("ada@example.com")
        // Stores a play position of 20 s out of 60 s, so playback should resume at 20,000 ms or
        // later.
        api("PUT", "/me/watching/1", "timecode=20&duration=60")
        val (_, fragment) = open(1)
        play(fragment)
        assertTrue(service.currentPlayer!!.currentPosition >= 20_000)
        // After 11 more seconds the position reported to the server should have moved to at least
        // 30 (20 + 11 = 31).
        idle(11)
        waitUntil { api("GET", "/me/watching/1")["timecode"].asLong >= 30 }
        // By about 56 s into the video the server has counted one view.
        idle(25)
        waitUntil { api("GET", "/videos/1")["views_count"].asInt == 1 }
        // Running on to the end and waiting briefly for late requests must not count a second
        // view.
        idle(4)
        Thread.sleep(200)
        assertEquals(1, api("GET", "/videos/1")["views_count"].asInt)
    }

    @Test
    fun playbackPausesAndResumesWithTheScreenAndSeeksFromTheSeekBar() {
        signIn("ada@example.com")
        val (controller, fragment) = open(1)
        play(fragment)
        // Pausing the activity pauses the player, and resuming the activity plays again.
        controller.pause()
        assertFalse(service.currentPlayer!!.isPlaying)
        controller.resume()
        waitUntil { service.currentPlayer!!.isPlaying }
        // The user drags the seek bar under the player to 45 s
        val bar = fragment.outerSeekBar!!
        // Invokes the seek bar's listener with fromUser true, as a user drag to 45,000 ms would.
        shadowOf(bar).onSeekBarChangeListener.onProgressChanged(bar, 45_000, true)
        waitUntil { service.currentPlayer!!.currentPosition >= 45_000 }
    }

    @Test
    fun subtitlesTurnOnAndOff() {
        signIn("ada@example.com")
        val (_, fragment) = open(1)
        play(fragment)
        val player = service.currentPlayer!!
        assertEquals(listOf("English", "Spanish"), player.textTracks.map { it.name })
        VimeoControlsListener(fragment).onSubtitlesButtonPressed()
        val dialog = ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog
        // Picks the list item at position 1; the selected track's id must then end in en.vtt.
        dialog.listView.performItemClick(dialog.listView, 1, 1)
        idle(1)
        assertTrue(player.selectedTextTrackId!!.endsWith("en.vtt"))
        // Seeks back to 0 and runs the looper for 500 ms on each poll, until the first cue's text
        // appears in the player's view.
        waitUntil {
            player.seekTo(0)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            "Hello." in texts(player.parentView)
        }
    }

    @Test
    fun unknownVideoShowsTheErrorAndCloses() {
        val intent = Intent(app, HomeActivity::class.java)
        val activity = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        // Navigates straight to an id the server does not know. The fragment shows the load error
        // toast and removes itself.
        activity.navigateToFragment(VideoDetailFragment.newInstance(999), "999")
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.video_could_not_load_details) }
        waitUntil { activity.supportFragmentManager.fragments.none { it is VideoDetailFragment && !it.isRemoving } }
    }

    @Test
    fun playbackErrorShowsTheErrorView() {
        signIn("ada@example.com")
        // The simulated media reports an error 1,000 ms into playback, which the screen must show
        // in its error view.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0).apply { scheduleErrorAtOffset(1000, 1, 0) } }
        val (_, fragment) = open(1)
        fragment.view!!.findViewById<View>(R.id.video_player_container).performClick()
        waitUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            fragment.view!!.findViewById<View>(R.id.video_error_view).visibility == View.VISIBLE
        }
        assertTrue(app.getString(R.string.video_error_generic) in texts(fragment.view!!))
    }

    @Test
    fun fullscreenEntersAndBackLeavesIt() {
        signIn("ada@example.com")
        val (controller, fragment) = open(1)
        play(fragment)
        val info = fragment.view!!.findViewById<View>(R.id.video_info_container)
        // Depth-first search for a TextView with exactly the given text, used to find the player's
        // fullscreen control by its label.
        fun find(view: View, text: String): View? = when {
            view is TextView && view.text == text -> view
            view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), text) }.firstOrNull()
            else -> null
        }
        find(service.currentPlayer!!.parentView, app.getString(R.string.player_fullscreen))!!.performClick()
        idle(1)
        // Fullscreen hides the info panel below the player. Back restores it without stopping
        // playback.
        assertEquals(View.GONE, info.visibility)
        controller.get().onBackPressed()
        idle(1)
        assertEquals(View.VISIBLE, info.visibility)
        assertTrue(service.currentPlayer!!.isPlaying)
    }

    @Test
    fun playerStillLoadingAfter15SecondsShowsTheTimeout() {
        signIn("ada@example.com")
        // A negative preparation delay leaves the simulated media unprepared, so the player never
        // becomes ready.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, -1) }
        val (_, fragment) = open(1)
        fragment.view!!.findViewById<View>(R.id.video_player_container).performClick()
        waitUntil { fragment.started }
        // Sixteen seconds passes the 15 s limit named by the test, so the timeout error must now
        // be shown.
        idle(16)
        assertEquals(View.VISIBLE, fragment.view!!.findViewById<View>(R.id.video_error_view).visibility)
        assertTrue(app.getString(R.string.video_error_timeout) in texts(fragment.view!!))
        // Retry starts the player again
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        // The view at index 1 of the error view is used as the retry button. With a media provider
        // that prepares at once, retrying plays.
        fragment.videoErrorView!!.getChildAt(1).performClick()
        waitUntil { service.currentPlayer?.isPlaying == true }
    }

    @Test
    fun playerNotReadyIn15SecondsShowsTheTimeoutAndRetryPlays() {
        signIn("ada@example.com")
        val (_, fragment) = open(1)
        waitUntil { PermissionManager.hasPermission() }
        val base = VHXApplication.preferences.baseUrl
        // Port 0 picks a free port. The socket is never accepted from, so connections to it get no
        // answer and the player's requests hang.
        val silent = ServerSocket(0) // takes the player's requests and never answers
        VHXApplication.preferences.baseUrl = "http://127.0.0.1:${silent.localPort}"
        RestClient.reset()
        fragment.view!!.findViewById<View>(R.id.video_player_container).performClick()
        idle(16)
        assertTrue(app.getString(R.string.video_error_timeout) in texts(fragment.view!!))
        // The working base URL is restored before retry is clicked. The silent socket is closed
        // only after the click.
        VHXApplication.preferences.baseUrl = base
        RestClient.reset()
        fragment.videoErrorView!!.getChildAt(1).performClick()
        silent.close()
        waitUntil { service.currentPlayer?.isPlaying == true }
    }

    @Test
    fun downloadWhoseFileIsGoneOffersToDownloadAgain() {
        signIn("ada@example.com")
        // Storage is given room so a new download can start once the missing file is reported.
        ShadowStatFs.registerStats(DLManager.downloadDir, 100_000, 100_000, 100_000)
        val offline = { VimeoOTTApiClient.offlineContentApi.get(1).blockingGet() }
        Completable.fromAction {
            // Stores a completed download whose path does not exist, so a click on the player
            // finds the offline file missing.
            VimeoOTTApiClient.offlineContentApi.save(OfflineVideo(id = 1, path = "/nowhere/1.mp4", status = DownloadStatus.COMPLETED))
        }.subscribeOn(Schedulers.io()).blockingAwait()
        val (_, fragment) = open(1)
        fragment.view!!.findViewById<View>(R.id.video_player_container).performClick()
        waitUntil { (ShadowDialog.getLatestDialog() as? android.support.v7.app.AlertDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog
        assertEquals(app.getString(R.string.offline_file_not_found), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertFalse(service.currentPlayer?.isPlaying == true)
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // Accepting the dialog starts the download again, which stores the row as IN_PROGRESS.
        waitUntil { offline()?.status == DownloadStatus.IN_PROGRESS }
    }

    @Test
    fun myListAddsAndRemovesTheVideo() {
        signIn("ada@example.com")
        val (_, fragment) = open(12)
        val button = fragment.videoActionBar!!.menu.findItem(R.id.action_add_to_playlist).actionView
        val onList = { "Behind the Scenes" in api("GET", "/me/watchlist").toString() }
        // An add that fails leaves the button as it was, and later clicks still reach the list
        waitUntil { PermissionManager.hasPermission() }
        val base = VHXApplication.preferences.baseUrl
        // Nothing is expected to answer on port 9 of the loopback address, so the add fails.
        VHXApplication.preferences.baseUrl = "http://127.0.0.1:9"
        RestClient.reset()
        button.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.my_list_add_failed) }
        // A failed add leaves the button unselected; the next clicks after the URL is restored add
        // and then remove the video.
        assertFalse(button.isSelected)
        VHXApplication.preferences.baseUrl = base
        RestClient.reset()
        button.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.my_list_added) }
        // Checks the server's watchlist and the button together, so the UI and the server agree.
        assertTrue(onList() && button.isSelected)
        button.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.my_list_removed) }
        assertFalse(onList() || button.isSelected)
    }

    @Test
    fun shareOffersTheVideosLink() {
        val (_, fragment) = open(12)
        // Runs the share menu action, which shows a dialog whose message holds the video's link.
        fragment.videoActionBar!!.menu.performIdentifierAction(R.id.action_share, 0)
        val dialog = ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.toString().contains("/videos/12"))
    }

    @Test
    fun postedCommentShowsInTheCommentsTabAndOpens() {
        signIn("ada@example.com")
        val (controller, fragment) = open(12)
        waitUntil { PermissionManager.hasPermission() } // the customer's subscription is fetched after the screen opens
        fragment.view!!.findViewById<TextView>(R.id.comment_box_input).text = "Loved the lighting."
        fragment.view!!.findViewById<View>(R.id.comment_box_post).performClick()
        // The posted comment is listed with the author's name returned by the server in front of
        // its text.
        waitUntil { texts(fragment.view!!).any { it == "Ada Lovelace: Loved the lighting." } }
        fun find(view: View): View? = when {
            // Matches by suffix so that the search does not depend on the author's name.
            view is TextView && view.text.endsWith(": Loved the lighting.") -> view
            view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        find(fragment.view!!)!!.performClick()
        idle(1)
        // Tapping the comment adds the comment detail fragment under this tag. Back removes it
        // again.
        val detail = { fragment.childFragmentManager.findFragmentByTag("VideoDetail.CommentDetailFragment") }
        assertTrue(detail()?.isAdded == true)
        Thread.sleep(500)
        controller.get().onBackPressed()
        idle(1)
        assertNull(detail())
    }
}
