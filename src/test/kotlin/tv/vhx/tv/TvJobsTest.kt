/*
 * Drives the leanback TV screens end to end in Robolectric against the local API server, with
 * billing bound through bindBillingStandIn. Shared helpers do the plumbing: waitFor idles the main
 * looper until a condition holds, texts and views walk the view tree, launch records the shown
 * activity for failure dumps, holdIo and releaseIo park Schedulers.io work so a screen can be
 * caught mid-load, signIn activates a device code through the admin endpoint, and put changes the
 * account's lists over HTTP. Each test follows one job: browse rows, category grid, details
 * screens, search, subscription steps, activation, and playback transport and play-state saving.
 */
package tv.vhx.tv

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.Parcelable
import android.support.v17.leanback.app.BrowseSupportFragment
import android.support.v17.leanback.app.GuidedStepSupportFragment
import android.support.v17.leanback.app.VerticalGridSupportFragment
import android.support.v17.leanback.widget.ListRowPresenter
import android.support.v17.leanback.widget.PlaybackControlsRow
import android.support.v7.app.AlertDialog
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import tv.vhx.VHXApplication
import tv.vhx.api.RestClient
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.branded.BrandedManager
import tv.vhx.inapp.bindBillingStandIn
import tv.vhx.testing.TestServer
import tv.vhx.tv.browse.TvBrowseActivity
import tv.vhx.tv.browse.TvBrowseAdapter
import tv.vhx.tv.category.TvCategoryActivity
import tv.vhx.tv.collections.CollectionCardViewAdapter
import tv.vhx.tv.collections.TvCollectionAdapter
import tv.vhx.tv.collections.TvCollectionDetailsActivity
import tv.vhx.tv.collections.TvCollectionDetailsFragment
import tv.vhx.tv.player.TvPlaybackActivity
import tv.vhx.tv.player.TvPlaybackFragment
import tv.vhx.tv.presenter.VHXListItemCardView
import tv.vhx.tv.search.TvSearchActivity
import tv.vhx.tv.search.TvSearchAdapter
import tv.vhx.tv.search.TvSearchFragment
import tv.vhx.tv.subscription.TvSubscribeActivity
import tv.vhx.tv.video.TvVideoDetailActivity
import tv.vhx.tv.video.TvVideoDetailFragment
import tv.vhx.video.playback.Playlist
import tv.vhx.video.playback.PlaylistItem
import tv.vhx.util.SwitchAPIEndpointEmailChecker
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** The TV jobs of issue 10, driven from the TV screens against the stand-in API server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class TvJobsTest {

    /**
     * Runs before every test, so each starts signed out on freshly seeded server data.
     */
    @Before
    fun setUp() {
        TestServer.setUp()
        // The billing binding is made on the application context, so every screen in the test sees
        // it.
        bindBillingStandIn(VHXApplication.context as Application)
    }

    /**
     * Clears the io handler holdIo installs; without this, a test's parked work would leak into
     * the next test's scheduler.
     */
    @After
    fun tearDown() = RxJavaPlugins.reset()

    /** Work sent to Schedulers.io() after holdIo waits for releaseIo, so a screen can be caught between its requests. */
    private val heldIo = mutableListOf<Runnable>()
    /**
     * Schedulers.from wraps an executor that only queues each Runnable, so io work scheduled from
     * any thread waits in heldIo; the lock guards the list across those threads.
     */
    private fun holdIo() = RxJavaPlugins.setIoSchedulerHandler { Schedulers.from { r -> synchronized(heldIo) { heldIo += r } } }
    /**
     * Snapshots and clears the queue under the lock, then runs each item on its own thread outside
     * it. The handler stays installed, so work scheduled afterwards queues again and needs another
     * releaseIo.
     */
    private fun releaseIo() = synchronized(heldIo) { heldIo.toList().also { heldIo.clear() } }.forEach { Thread(it).start() }

    /** Idles the main looper, moving its clock on, until the condition holds. */
    private var shown: Activity? = null

    /**
     * Checks first, so a condition that already holds returns without idling. Each round moves the
     * looper clock 100 ms but sleeps only 10 ms of wall clock, so delayed UI steps run quickly
     * while background threads get time. On timeout it prints the last launched activity's texts,
     * then fails.
     */
    private fun waitFor(timeoutMs: Long = 20000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            // shown is null until launch or browse has run, so a timeout in signIn prints nothing.
            if (System.currentTimeMillis() >= end) shown?.let { println("On screen: " + texts(it.window.decorView)) }
            assertTrue("condition not met within $timeoutMs ms", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    /**
     * Keeps empty strings of blank TextViews, and drops whole subtrees under any view that isn't
     * VISIBLE.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Pre-order list of the view and all descendants, hidden ones included.
     */
    private fun views(view: View): List<View> =
            listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Takes the first card with that title; Kotlin's first throws if no card has it.
     */
    private fun card(activity: Activity, title: String): VHXListItemCardView =
            views(activity.window.decorView).filterIsInstance<VHXListItemCardView>().first { it.titleText == title }

    /**
     * Forces the intent's component to the given class, so callers may pass a bare Intent or one
     * captured from another screen.
     */
    private fun <T : Activity> launch(intent: Intent, type: Class<T>): T =
            Robolectric.buildActivity(type, intent.setClass(VHXApplication.context, type)).setup().visible().get().also { shown = it }

    /**
     * nextStartedActivity removes the intent it returns, so a second call yields the following
     * start, not the same one.
     */
    private fun next(activity: Activity): Intent = shadowOf(activity).nextStartedActivity

    /**
     * Matches exact text and the TextView's own visibility only, not its ancestors'.
     */
    private fun text(activity: Activity, text: String): TextView =
            views(activity.window.decorView).filterIsInstance<TextView>().first { it.text == text && it.visibility == View.VISIBLE }

    /**
     * True when every given text appears among the visible texts, in any order.
     */
    private fun shows(activity: Activity, vararg text: String) = texts(activity.window.decorView).containsAll(text.toList())

    /**
     * A full press, down then up, followed by 300 ms of looper time so the key's handling runs.
     */
    private fun key(activity: Activity, code: Int) {
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
    }

    /** As the signed-in customer: a change to their lists on the stand-in server (what another device would do). */
    private fun put(path: String, body: String) {
        // Requires a signed-in session: the bearer token comes from the stored OAuth token, and
        // the !! fails otherwise.
        val c = URL(TestServer.baseUrl + path).openConnection() as HttpURLConnection
        c.requestMethod = "PUT"
        c.doOutput = true
        c.setRequestProperty("Authorization", "Bearer " + VHXApplication.preferences.privateOAuthToken!!.accessToken)
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        c.outputStream.use { it.write(body.toByteArray()) }
        // Any status of 300 or more fails the test; the connection is closed either way.
        try { assertTrue(c.responseCode < 300) } finally { c.disconnect() }
    }

    /** Activates a device code for the account the way the TV does (T6), leaving a session. */
    private fun signIn(email: String = "ada@example.com"): ActivationActivity {
        // Only set up, not made visible; the code and sign-in run without drawing.
        val activity = Robolectric.buildActivity(ActivationActivity::class.java).setup().get()
        val codeView = activity.findViewById<TextView>(tv.vhx.R.id.activation_code_value)
        // Waits until the code is both known and displayed, so the admin call activates the code
        // the screen shows.
        waitFor { activity.code != null && codeView.text == activity.code }
        assertEquals(200, TestServer.admin("/admin/codes/${activity.code}/activate?email=$email"))
        // Finishing is the activation screen's own end once the session is stored.
        waitFor { VHXApplication.preferences.isLoggedIn && activity.isFinishing }
        return activity
    }

    /**
     * Ready means the adapter holds the row with id -777, which ends the row list, and has stopped
     * loading.
     */
    private fun browse(): Pair<TvBrowseActivity, TvBrowseAdapter> {
        val activity = Robolectric.buildActivity(TvBrowseActivity::class.java).setup().visible().get().also { shown = it }
        lateinit var adapter: TvBrowseAdapter
        waitFor {
            val fragment = activity.supportFragmentManager.fragments.filterIsInstance<BrowseSupportFragment>().firstOrNull()
            (fragment?.adapter as? TvBrowseAdapter)?.takeIf { a -> a.any { it.id == -777L } && !a.isLoading }?.also { adapter = it } != null
        }
        return activity to adapter
    }

    private fun rowTitles(adapter: TvBrowseAdapter) = adapter.map { it.headerItem.name }

    private fun browseFragment(activity: TvBrowseActivity) =
            activity.supportFragmentManager.fragments.filterIsInstance<BrowseSupportFragment>().first()

    @Test
    fun t1_browseRowsSettingsRowAndSignedInRows() {
        val (activity, adapter) = browse()
        // Seven rows, the last untitled one being the settings row.
        assertEquals(listOf("Featured", "Live", "Staff Picks", "The Long Road", "Documentaries", "Harbor Lights", ""), rowTitles(adapter))
        val featured = adapter[0].adapter as CollectionCardViewAdapter
        waitFor { featured.listItems.map { it.name } == listOf("Opening Night", "Free Preview", "The Long Road", "Behind the Scenes",
                "Departure", "Crossroads", "The Pass", "Last Mile", "Election Night", "Staff Picks", "Harbor Lights") }

        // Selecting a row loads the cards of the rows from it on (eight at a time).
        browseFragment(activity).setSelectedPosition(3, false)
        // Row 5 lies within the eight rows counted from row 3, so selecting row 3 alone fills it.
        val harbor = adapter[5].adapter as CollectionCardViewAdapter
        waitFor { harbor.listItems.map { it.name } == listOf("Harbor Lights") }

        // The settings row, signed out: sign in, privacy, terms, support and version.
        browseFragment(activity).setSelectedPosition(adapter.size() - 1, false)
        // Each of these texts must be visible at once for the settings row to count as shown.
        waitFor { shows(activity, "Sign in", "Privacy policy", "https://examplechannel.ott.example/privacy", "Terms of service",
                "https://examplechannel.ott.example/tos", "Customer support", "support@examplechannel.ott.example", "Version 4.922.1") }
        text(activity, "Sign in").performClick()
        // Sign in starts the subscription screen rather than the activation screen directly.
        assertEquals(TvSubscribeActivity::class.java.name, next(activity).component?.className)

        // Signed in with a video part-watched and a collection on My List: their rows lead, then Purchases.
        signIn()
        // Timecode 1 of 2 marks video 1 as part-watched, and the PUT below puts collection c50 on
        // My List.
        put("/me/watching/1", "timecode=1&duration=2")
        put("/me/watchlist", "collection=c50")
        // A fresh browse screen, so the rows are built with the session and the new lists.
        val (signedIn, rows) = browse()
        waitFor { rowTitles(rows).take(4) == listOf("Continue Watching", "My List", "Purchases", "Featured") }
        // Selecting the rows loads their cards from the rows' own links.
        val (continueWatching, myList) = rows.take(2).map { it.adapter as CollectionCardViewAdapter }
        // Selecting row 1 then row 0 loads both rows' cards.
        browseFragment(signedIn).setSelectedPosition(1, false)
        browseFragment(signedIn).setSelectedPosition(0, false)
        waitFor { continueWatching.totalElements == 1 && myList.totalElements == 1 }
        assertEquals(listOf("Opening Night"), continueWatching.listItems.map { it.name })
        assertEquals(listOf("Harbor Lights"), myList.listItems.map { it.name })

        // The settings row, signed in: sign out, account settings, support and version, no terms.
        browseFragment(signedIn).setSelectedPosition(rows.size() - 1, false)
        waitFor { shows(signedIn, "Sign out", "Manage your account at", "https://examplechannel.ott.example/settings",
                "Customer support", "support@examplechannel.ott.example", "Version 4.922.1") }
        assertFalse(shows(signedIn, "Terms of service"))

        text(signedIn, "Sign out").performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { !VHXApplication.preferences.isLoggedIn }
        val restart = next(signedIn)
        assertEquals(TvBrowseActivity::class.java.name, restart.component?.className)
        // The browse screen restarts itself with the sign-out flag set.
        assertTrue(restart.getBooleanExtra(TvBrowseActivity.FROM_SIGN_OUT_EXTRA, false))
    }

    @Test
    fun t2_seeMoreCardOpensTheWholeCategory() {
        val (activity, adapter) = browse()
        val featured = adapter[0].adapter as CollectionCardViewAdapter
        // Ten items plus a String in slot 10, the count card at the row's end.
        waitFor { featured.size() == 11 && featured[10] is String }
        // Along the Featured row to its count card, and a click on it.
        browseFragment(activity).setSelectedPosition(0, true, ListRowPresenter.SelectItemViewHolderTask(10))
        waitFor { views(activity.window.decorView).filterIsInstance<VHXListItemCardView>().any { it.titleText == featured[10] } }
        card(activity, featured[10] as String).performClick()
        val categoryIntent = next(activity)
        // The category screen is opened with the item id taken from the count card.
        assertEquals(10L, categoryIntent.getLongExtra("itemId", 0))

        // Until its items are there (held) the grid shows six blank cards; then it holds all eleven; the eleventh, selected and clicked, opens.
        holdIo()
        val grid = launch(categoryIntent, TvCategoryActivity::class.java)
        val gridFragment = grid.supportFragmentManager.fragments.filterIsInstance<VerticalGridSupportFragment>().first()
        waitFor { views(grid.window.decorView).filterIsInstance<VHXListItemCardView>().size == 6 }
        assertEquals(List(6) { "" }, views(grid.window.decorView).filterIsInstance<VHXListItemCardView>().map { it.titleText.toString() })
        releaseIo()
        waitFor { shows(grid, "Featured", "Opening Night") && gridFragment.adapter?.size() == 11 }
        // Selecting position 10, the eleventh item, brings its card on screen to be clicked.
        gridFragment.setSelectedPosition(10)
        waitFor { shows(grid, "Harbor Lights") }
        card(grid, "Harbor Lights").performClick()
        val details = next(grid)
        assertEquals(TvCollectionDetailsActivity::class.java.name, details.component?.className)
        assertEquals(50L, details.getLongExtra(TvCollectionDetailsActivity.COLLECTION_ID, 0))
    }

    /** Native graphics, so the description is laid out and cut at its three lines. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun t2_collectionDetailsActions() {
        // Signed in first, so the My List action is available to toggle.
        signIn()
        val details = launch(Intent().putExtra(TvCollectionDetailsActivity.COLLECTION_ID, 50L), TvCollectionDetailsActivity::class.java)
        waitFor { shows(details, "Harbor Lights", "Start watching", "Trailer", "Read more", "Add to My List") }
        // Read more shows the whole description and goes.
        val body = details.findViewById<TextView>(tv.vhx.R.id.lb_details_description_body)
        text(details, "Read more").performClick()
        // The expansion is done when Read more is gone and the last laid-out line of the body is
        // not ellipsized.
        waitFor { !shows(details, "Read more") && body.layout.let { it.getEllipsisCount(it.lineCount - 1) == 0 } }
        // More than three lines shows the body grew past its three-line cut.
        assertTrue(body.lineCount > 3)

        text(details, "Trailer").performClick()
        assertEquals(9L, next(details).getLongExtra("videoId", 0))
        text(details, "Start watching").performClick()
        val play = next(details)
        assertEquals(TvPlaybackActivity::class.java.name, play.component?.className)
        assertEquals(8L, play.getLongExtra("videoId", 0))
        text(details, "Add to My List").performClick()
        // The action's label flips once the server has the collection on My List.
        waitFor { shows(details, "Remove from My List") }
    }

    @Test
    fun t2_signedOutCollectionOpensWithStartWatching() {
        // Signed out, so the collection opens with only its Start watching action checked.
        val details = launch(Intent().putExtra(TvCollectionDetailsActivity.COLLECTION_ID, 30L), TvCollectionDetailsActivity::class.java)
        waitFor { shows(details, "Staff Picks", "Start watching") }
    }

    /** A second visit: the stored items and the server's both arrive before the UI thread runs. */
    @Test
    fun t2_collectionSecondVisitHasOneVideosRow() {
        val intent = Intent().putExtra(TvCollectionDetailsActivity.COLLECTION_ID, 30L)
        fun adapter(a: TvCollectionDetailsActivity) = a.supportFragmentManager.fragments.filterIsInstance<TvCollectionDetailsFragment>().first().adapter as? TvCollectionAdapter
        val first = launch(intent, TvCollectionDetailsActivity::class.java)
        waitFor { adapter(first)?.totalItems == 3 }
        val second = launch(intent, TvCollectionDetailsActivity::class.java)
        // Idles until the second visit's fragment has an adapter, so the sleep below starts with
        // the screen up.
        while (adapter(second) == null) shadowOf(Looper.getMainLooper()).idle().also { Thread.sleep(10) }
        // Wall-clock time with the looper idle: both the stored items and the server's items
        // finish in the background before the UI thread runs them.
        Thread.sleep(1500)
        waitFor { adapter(second)!!.let { a -> a.totalItems == 3 && a.any { it.id == -777L } } }
        // Exactly one -777 row, not one per arrival of items.
        assertEquals(1, adapter(second)!!.count { it.id == -777L })
    }

    @Test
    fun t3_videoDetailsPlayAndUpNext() {
        val (activity, _) = browse()
        waitFor { views(activity.window.decorView).filterIsInstance<VHXListItemCardView>().any { it.titleText == "Opening Night" } }
        card(activity, "Opening Night").performClick()
        val intent = next(activity)
        assertEquals(TvVideoDetailActivity::class.java.name, intent.component?.className)
        // Left before its Up next request has run (held), the screen shows Up next once back.
        holdIo()
        val controller = Robolectric.buildActivity(TvVideoDetailActivity::class.java, intent).setup().visible()
        val details = controller.get().also { shown = it }
        // Runs the first queued batch; work scheduled after this stays held.
        releaseIo()
        waitFor { details.supportFragmentManager.fragments.filterIsInstance<TvVideoDetailFragment>().first().videoDetailAdapter != null }
        // Leaves and returns through the full lifecycle before Up next has arrived.
        controller.pause().stop().restart().resume()
        // Runs the work queued since the first release, including any sent on return.
        releaseIo()
        waitFor { texts(details.window.decorView).containsAll(listOf("Opening Night", "Play", "Up next", "Free Preview")) }
        views(details.window.decorView).filterIsInstance<TextView>().first { it.text == "Play" }.performClick()
        val play = next(details)
        assertEquals(TvPlaybackActivity::class.java.name, play.component?.className)
        assertEquals(1L, play.getLongExtra("videoId", 0))
    }

    @Test
    fun t4_searchShowsVideoAndCollectionRowsAndOpensAResult() {
        val activity = launch(Intent(), TvSearchActivity::class.java)
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<TvSearchFragment>().first()
        fragment.setSearchQuery("harbor", true)
        waitFor { fragment.hasResults() && texts(activity.window.decorView).containsAll(listOf("Videos", "Collections", "Harbor Lights: Trailer")) }
        card(activity, "Harbor Lights: Trailer").performClick()
        // The trailer card opens the video with id 9.
        assertEquals(9L, next(activity).getLongExtra("videoId", 0))

        // A query sent while the last is on its way replaces it: the earlier one's results never show.
        val results = fragment.resultsAdapter as TvSearchAdapter
        val states = mutableListOf<TvSearchAdapter.SearchState>()
        val onState = results.onSearchStateChangedCallback
        // Records each search state while still calling the fragment's own callback, so the screen
        // behaves as before.
        results.onSearchStateChangedCallback = { states += it; onState?.invoke(it) }
        fragment.setSearchQuery("opening", true)
        // Sent straight after, while the first query is still on its way.
        fragment.setSearchQuery("zzzz", true)
        waitFor { results.map { it.headerItem.name } == listOf("No videos found", "No collections found") && results.all { it.adapter.size() == 0 } }
        // Gives the replaced query two more seconds to land, had it not been dropped.
        val settled = System.currentTimeMillis() + 2000
        waitFor { System.currentTimeMillis() > settled }
        // RESULTS must never have been reported, not merely absent now.
        assertFalse(fragment.hasResults() || TvSearchAdapter.SearchState.RESULTS in states)

        // The endpoint-switch address as a query: the client moves to that server and the TV signs out.
        fragment.setSearchQuery("switch.qa@api.endpoint", true)
        // The switch happens during the call, so the base URL can be checked without waiting.
        assertEquals(SwitchAPIEndpointEmailChecker.QA_BASE_URL + "/", RestClient.retrofit().baseUrl().toString())
        // The earlier next call consumed the video start, so this returns the browse restart.
        assertTrue(next(activity).getBooleanExtra(TvBrowseActivity.FROM_SIGN_OUT_EXTRA, false))
    }

    @Test
    fun t5_signInAndNewAccountThroughGuidedStepsEndUnpaid() {
        val activity = launch(Intent(), TvSubscribeActivity::class.java)
        // The guided step on top of the fragment stack, or null before the first one is shown.
        fun step() = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(activity.supportFragmentManager)
        // Clicks the first action whose title starts with the prefix, the way the step would
        // handle a selection.
        fun click(title: String) = step()!!.let { s -> s.onGuidedActionClicked(s.actions.first { it.title.startsWith(title) }) }
        // Plans from the billing stand-in's catalogue, then sign in.
        waitFor { step()?.actions?.map { it.title.toString() }?.let { it.size == 3 && it[0].startsWith("Yearly") && it[1].startsWith("Monthly") && it[2] == "Sign in" } == true }
        click("Sign in")
        assertEquals(ActivationActivity::class.java.name, next(activity).component?.className)

        click("Monthly")
        waitFor { step()?.actions?.any { it.title == "Next" } == true }
        // The first two actions' descriptions hold the name and email entered on this step.
        step()!!.actions[0].description = "Dee"
        step()!!.actions[1].description = "dee@example.com"
        click("Next")
        waitFor { step()?.actions?.any { it.title == "Yes" } == true }
        click("Yes")
        // Google Play answers unpaid: the purchase fails, no session starts and the steps stay.
        waitFor { ShadowToast.getTextOfLatestToast() == "The purchase could not be completed." }
        assertFalse(VHXApplication.preferences.isLoggedIn)
        // The screen stays open, so the user can try again.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun t6_activationCodeTurnsIntoASession() {
        val activity = signIn()
        // signIn returns only after activation, so the activity is already finishing.
        assertTrue(activity.isFinishing)
        assertTrue(VHXApplication.preferences.privateOAuthToken != null)
    }

    @Test
    fun t7_playbackTransportActions() {
        // Every clip the shadow player opens lasts 60 s.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        val playlist = Playlist().apply { addAll(listOf(1L, 6L, 8L).map { PlaylistItem(it) }) }
        // Starts at position 0 of the playlist 1, 6, 8, so next leads to video 6.
        val intent = Intent().putExtra("videoId", 1L).putExtra("position", 0).putExtra("playlist", playlist as Parcelable)
        val activity = launch(intent, TvPlaybackActivity::class.java)
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<TvPlaybackFragment>().first()
        waitFor { fragment.video?.id == 1L && shows(activity, "Opening Night") }
        // What the transport bar shows: the play/pause state and the position.
        fun row() = fragment.adapter.let { a -> (0 until a.size()).map { a[it] } }.filterIsInstance<PlaybackControlsRow>().first()
        // The play/pause action showing its pause index means playback is running.
        fun playing() = row().primaryActionsAdapter.let { a -> (0 until a.size()).map { a[it] } }
                .filterIsInstance<PlaybackControlsRow.PlayPauseAction>().first().index == PlaybackControlsRow.PlayPauseAction.INDEX_PAUSE
        // A third of a second after a jump the bar is just past its target (the clip plays on, so no longer wait).
        fun at(ms: Long) = repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
                .let { assertTrue("at ${row().currentPosition}, not $ms", row().currentPosition in ms until ms + 1000) }

        // The video surface comes up on screen and the video starts by itself.
        shadowOf(fragment.surfaceView).fakeSurfaceHolder.let { holder -> holder.callbacks.forEach { it.surfaceCreated(holder) } }
        waitFor { playing() }

        // Each command the system hands to the media session (through the session's callback binder) reaches the player.
        val session = ReflectionHelpers.getField<Any>(activity.mediaSession.mediaSession, "mCbStub")
        // Calls the binder method with a package name, two zero ints and then any long arguments,
        // as each command's signature expects.
        fun command(name: String, vararg args: Long) = ReflectionHelpers.callInstanceMethod<Any>(session, name,
                *(listOf(ClassParameter.from(String::class.java, "com.example.remote"), ClassParameter.from(Int::class.javaPrimitiveType, 0),
                        ClassParameter.from(Int::class.javaPrimitiveType, 0)) + args.map { ClassParameter.from(Long::class.javaPrimitiveType, it) }).toTypedArray())
        command("onPause")
        waitFor { !playing() }
        command("onPlay")
        waitFor { playing() }
        command("onSeekTo", 30_000)
        at(30_000)
        command("onFastForward")
        // Fast forward moves 10 s on from 30 s; rewind below moves it back to 30 s.
        at(40_000)
        command("onRewind")
        at(30_000)
        command("onNext")
        // onNext plays the playlist's next entry, video 6; onPrevious returns to 1.
        waitFor { fragment.video?.id == 6L && playing() }
        command("onPrevious")
        waitFor { fragment.video?.id == 1L && playing() }

        // The remote's media keys reach it likewise.
        key(activity, KeyEvent.KEYCODE_MEDIA_PAUSE)
        waitFor { !playing() }
        key(activity, KeyEvent.KEYCODE_MEDIA_PLAY)
        waitFor { playing() }
        key(activity, KeyEvent.KEYCODE_MEDIA_NEXT)
        waitFor { fragment.video?.id == 6L }
        key(activity, KeyEvent.KEYCODE_MEDIA_PREVIOUS)
        waitFor { fragment.video?.id == 1L }
    }

    @Test
    fun t7_continueWatchingStartsAtThePlayStateAndPausingOrLeavingSavesIt() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        signIn()
        // Video 8 saved at 20 s of 60, so Continue watching should resume there.
        put("/me/watching/8", "timecode=20&duration=60")
        val details = launch(Intent().putExtra(TvCollectionDetailsActivity.COLLECTION_ID, 50L), TvCollectionDetailsActivity::class.java)
        waitFor { shows(details, "Continue watching") }
        text(details, "Continue watching").performClick()
        val player = Robolectric.buildActivity(TvPlaybackActivity::class.java, next(details)).setup().visible()
        val fragment = player.get().supportFragmentManager.fragments.filterIsInstance<TvPlaybackFragment>().first()
        fun row() = fragment.adapter.let { a -> (0 until a.size()).map { a[it] } }.filterIsInstance<PlaybackControlsRow>().firstOrNull()
        // Reads video 8's play state straight from the server, blocking, to see what the player
        // has saved.
        fun saved() = VimeoOTTApiClient.product(BrandedManager.brandedProduct).video(8).playState().blockingGet().timeCodeInSeconds
        shadowOf(fragment.surfaceView).fakeSurfaceHolder.let { holder -> holder.callbacks.forEach { it.surfaceCreated(holder) } }
        // The position must have moved past zero, so the resume has been applied.
        waitFor { fragment.video?.id == 8L && row()?.currentPosition ?: 0L > 0L }
        assertTrue("at ${row()?.currentPosition}", row()!!.currentPosition in 20_000 until 21_000)

        key(player.get(), KeyEvent.KEYCODE_MEDIA_PAUSE)
        // Pausing saves the position in whole seconds, still 20 as playback barely moved.
        waitFor { saved() == 20L }
        key(player.get(), KeyEvent.KEYCODE_MEDIA_PLAY)
        fragment.seekTo(40_000)
        waitFor { row()!!.currentPosition >= 40_000 }
        // Leaving the screen saves the position too; the seek put it at 40 s.
        player.pause()
        waitFor { saved() == 40L }
    }
}
