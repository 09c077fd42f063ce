package tv.vhx.tv

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.Parcelable
import android.support.v17.leanback.app.BrowseSupportFragment
import android.support.v17.leanback.app.GuidedStepSupportFragment
import android.support.v17.leanback.widget.ListRow
import android.support.v7.app.AlertDialog
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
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
import org.robolectric.shadows.ShadowDialog
import tv.vhx.VHXApplication
import tv.vhx.inapp.bindBillingStandIn
import tv.vhx.testing.TestServer
import tv.vhx.tv.browse.TvBrowseActivity
import tv.vhx.tv.browse.TvBrowseAdapter
import tv.vhx.tv.category.TvCategoryActivity
import tv.vhx.tv.collections.CollectionCardViewAdapter
import tv.vhx.tv.collections.TvCollectionDetailsActivity
import tv.vhx.tv.player.TvPlaybackActivity
import tv.vhx.tv.player.TvPlaybackFragment
import tv.vhx.tv.presenter.VHXListItemCardView
import tv.vhx.tv.search.TvSearchActivity
import tv.vhx.tv.search.TvSearchAdapter
import tv.vhx.tv.search.TvSearchFragment
import tv.vhx.tv.subscription.TvSubscribeActivity
import tv.vhx.tv.video.TvVideoDetailActivity
import tv.vhx.video.playback.Playlist
import tv.vhx.video.playback.PlaylistItem
import java.time.Duration

/** The TV jobs of issue 10, driven from the TV screens against the stand-in API server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class TvJobsTest {

    @Before
    fun setUp() {
        TestServer.setUp()
        bindBillingStandIn(VHXApplication.context as Application)
    }

    /** Idles the main looper, moving its clock on, until the condition holds. */
    private var shown: Activity? = null

    private fun waitFor(timeoutMs: Long = 8000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            if (System.currentTimeMillis() >= end) shown?.let { println("On screen: " + texts(it.window.decorView)) }
            assertTrue("condition not met within $timeoutMs ms", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun views(view: View): List<View> =
            listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun card(activity: Activity, title: String): VHXListItemCardView =
            views(activity.window.decorView).filterIsInstance<VHXListItemCardView>().first { it.titleText == title }

    private fun <T : Activity> launch(intent: Intent, type: Class<T>): T =
            Robolectric.buildActivity(type, intent.setClass(VHXApplication.context, type)).setup().visible().get().also { shown = it }

    private fun next(activity: Activity): Intent = shadowOf(activity).nextStartedActivity

    private fun key(activity: Activity, code: Int) {
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
    }

    /** Activates a device code for the account the way the TV does (T6), leaving a session. */
    private fun signIn(email: String = "ada@example.com"): ActivationActivity {
        val activity = Robolectric.buildActivity(ActivationActivity::class.java).setup().get()
        val codeView = activity.findViewById<TextView>(tv.vhx.R.id.activation_code_value)
        waitFor { activity.code != null && codeView.text == activity.code }
        assertEquals(200, TestServer.admin("/admin/codes/${activity.code}/activate?email=$email"))
        waitFor { VHXApplication.preferences.isLoggedIn && activity.isFinishing }
        return activity
    }

    private fun browse(): Pair<TvBrowseActivity, TvBrowseAdapter> {
        val activity = Robolectric.buildActivity(TvBrowseActivity::class.java).setup().visible().get()
        lateinit var adapter: TvBrowseAdapter
        waitFor {
            val fragment = activity.supportFragmentManager.fragments.filterIsInstance<BrowseSupportFragment>().firstOrNull()
            (fragment?.adapter as? TvBrowseAdapter)?.takeIf { a -> a.any { it.id == -777L } && !a.isLoading }?.also { adapter = it } != null
        }
        return activity to adapter
    }

    private fun rowTitles(adapter: TvBrowseAdapter) = adapter.map { it.headerItem.name }

    @Test
    fun t1_browseRowsLoadAsSelectedAndSettingsRowSignsOut() {
        val (activity, adapter) = browse()
        assertEquals(listOf("Featured", "Live", "Staff Picks", "The Long Road", "Documentaries", "Harbor Lights", ""), rowTitles(adapter))
        val featured = adapter[0].adapter as CollectionCardViewAdapter
        waitFor { featured.listItems.map { it.name } == listOf("Opening Night", "Free Preview", "The Long Road", "Behind the Scenes") }

        // D-pad down into the rows: cards of the rows ahead load as a row is selected.
        repeat(3) { key(activity, KeyEvent.KEYCODE_DPAD_RIGHT); key(activity, KeyEvent.KEYCODE_DPAD_DOWN) }
        val harbor = adapter[5].adapter as CollectionCardViewAdapter
        waitFor { harbor.listItems.map { it.name } == listOf("Harbor Lights") }

        signIn()
        val (signedIn, rows) = browse()
        waitFor { rowTitles(rows).first() == "Purchases" }
        signedIn.supportFragmentManager.fragments.filterIsInstance<BrowseSupportFragment>().first().setSelectedPosition(rows.size() - 1, false)
        waitFor { texts(signedIn.window.decorView).contains("Sign out") }

        views(signedIn.window.decorView).filterIsInstance<TextView>().first { it.text == "Sign out" }.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { !VHXApplication.preferences.isLoggedIn }
        val restart = next(signedIn)
        assertEquals(TvBrowseActivity::class.java.name, restart.component?.className)
        assertTrue(restart.getBooleanExtra(TvBrowseActivity.FROM_SIGN_OUT_EXTRA, false))
    }

    @Test
    fun t2_categoryAndCollectionDetailsActions() {
        signIn()
        val (activity, adapter) = browse()
        // The count card at the end of a row opens the row's whole category.
        val category = adapter.first { it.headerItem.name == "Documentaries" }
        val listener = activity.supportFragmentManager.fragments.filterIsInstance<BrowseSupportFragment>().first().onItemViewClickedListener
        listener.onItemClicked(null, "2 collections", null, category)
        val categoryIntent = next(activity)
        assertEquals(40L, categoryIntent.getLongExtra("itemId", 0))
        val grid = launch(categoryIntent, TvCategoryActivity::class.java)
        waitFor { texts(grid.window.decorView).containsAll(listOf("Documentaries", "Harbor Lights", "Staff Picks")) }

        // A collection card opens its details; its actions play it, play its trailer and change My List.
        card(grid, "Harbor Lights").performClick()
        val details = launch(next(grid), TvCollectionDetailsActivity::class.java)
        waitFor { texts(details.window.decorView).containsAll(listOf("Harbor Lights", "Start watching", "Trailer")) }
        views(details.window.decorView).filterIsInstance<TextView>().first { it.text == "Trailer" }.performClick()
        assertEquals(9L, next(details).getLongExtra("videoId", 0))
        views(details.window.decorView).filterIsInstance<TextView>().first { it.text == "Start watching" }.performClick()
        val play = next(details)
        assertEquals(TvPlaybackActivity::class.java.name, play.component?.className)
        assertEquals(8L, play.getLongExtra("videoId", 0))
        views(details.window.decorView).filterIsInstance<TextView>().first { it.text == "Add to My List" }.performClick()
        waitFor { texts(details.window.decorView).contains("Remove from My List") }
    }

    @Test
    fun t3_videoDetailsPlayAndUpNext() {
        val (activity, _) = browse()
        waitFor { views(activity.window.decorView).filterIsInstance<VHXListItemCardView>().any { it.titleText == "Opening Night" } }
        card(activity, "Opening Night").performClick()
        val intent = next(activity)
        assertEquals(TvVideoDetailActivity::class.java.name, intent.component?.className)
        val details = launch(intent, TvVideoDetailActivity::class.java)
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
        assertEquals(9L, next(activity).getLongExtra("videoId", 0))

        fragment.setSearchQuery("zzzz", true)
        val results = fragment.resultsAdapter as TvSearchAdapter
        waitFor { results.map { it.headerItem.name } == listOf("No videos found", "No collections found") && results.all { it.adapter.size() == 0 } }
        assertFalse(fragment.hasResults())
    }

    @Test
    fun t5_signInAndNewAccountThroughGuidedStepsEndUnpaid() {
        val activity = launch(Intent(), TvSubscribeActivity::class.java)
        fun step() = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(activity.supportFragmentManager)
        fun click(title: String) = step()!!.let { s -> s.onGuidedActionClicked(s.actions.first { it.title.startsWith(title) }) }
        // Plans from the billing stand-in's catalogue, then sign in.
        waitFor { step()?.actions?.map { it.title.toString() }?.let { it.size == 3 && it[0].startsWith("Yearly") && it[1].startsWith("Monthly") && it[2] == "Sign in" } == true }
        click("Sign in")
        assertEquals(ActivationActivity::class.java.name, next(activity).component?.className)

        click("Monthly")
        waitFor { step()?.actions?.any { it.title == "Next" } == true }
        step()!!.actions[0].description = "Dee"
        step()!!.actions[1].description = "dee@example.com"
        click("Next")
        waitFor { step()?.actions?.any { it.title == "Yes" } == true }
        click("Yes")
        // Google Play answers unpaid: no session starts and the steps stay.
        repeat(30) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(10) }
        assertFalse(VHXApplication.preferences.isLoggedIn)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun t6_activationCodeTurnsIntoASession() {
        val activity = signIn()
        assertTrue(activity.isFinishing)
        assertTrue(VHXApplication.preferences.privateOAuthToken != null)
    }

    @Test
    fun t7_playbackTransportActions() {
        val playlist = Playlist().apply { addAll(listOf(1L, 6L, 8L).map { PlaylistItem(it) }) }
        val intent = Intent().putExtra("videoId", 1L).putExtra("position", 0).putExtra("playlist", playlist as Parcelable)
        val activity = launch(intent, TvPlaybackActivity::class.java)
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<TvPlaybackFragment>().first()
        waitFor { fragment.video?.id == 1L && texts(activity.window.decorView).contains("Opening Night") }
        // The remote's media keys: each reaches the player as its action.
        listOf(KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, KeyEvent.KEYCODE_MEDIA_REWIND,
                KeyEvent.KEYCODE_MEDIA_PLAY).forEach { key(activity, it) }
        key(activity, KeyEvent.KEYCODE_MEDIA_NEXT)
        waitFor { fragment.video?.id == 6L }
        key(activity, KeyEvent.KEYCODE_MEDIA_PREVIOUS)
        waitFor { fragment.video?.id == 1L }
    }
}
