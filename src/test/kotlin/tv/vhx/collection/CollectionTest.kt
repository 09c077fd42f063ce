/*
 * These tests drive the collection screens at a phone size through the PhoneScreens helpers
 * against TestServer, reading screen texts and fragment tags. Tags carry collection or video ids,
 * so a tag of "21" means season 1 is on top. Tests that need watch history sign in first, then
 * send progress with updatePlayState and wait until the returned handle is disposed before opening
 * a list. Only after that wait can a sort or resume choice be expected to see the progress.
 */
package tv.vhx.collection

import android.support.v7.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.vhx.R
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.branded.BrandedManager
import tv.vhx.home.HomeActivity
import tv.vhx.home.PhoneScreens.idle
import tv.vhx.home.PhoneScreens.launch
import tv.vhx.home.PhoneScreens.shows
import tv.vhx.home.PhoneScreens.signIn
import tv.vhx.home.PhoneScreens.tap
import tv.vhx.home.PhoneScreens.texts
import tv.vhx.home.PhoneScreens.topFragment
import tv.vhx.home.PhoneScreens.waitFor
import tv.vhx.testing.TestServer
import tv.vhx.ui.ItemOptionsDialog
import tv.vhx.ui.collections.CollectionDetailView

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
class CollectionTest {

    /**
     * Launching with LAUNCH_COLLECTION_EXTRA 20 opens that series directly; waiting for the season
     * 1 title means the list has loaded before a caller taps in it.
     */
    private fun openSeries(): HomeActivity {
        val home = launch { putExtra(HomeActivity.LAUNCH_COLLECTION_EXTRA, 20L) }
        home.waitFor("The Long Road: Season 1")
        return home
    }

    /** P3: header with title and season count, the seasons listed; a season opens with its videos. */
    @Test
    fun seriesShowsItsSeasonsAndOpensOne() {
        val home = openSeries()
        assertTrue(home.shows("2 seasons"))
        assertTrue(home.shows("The Long Road: Season 2"))
        home.tap("The Long Road: Season 1")
        // The season opens as a fragment tagged with its own id.
        TestServer.waitUntil { home.topFragment()?.tag == "21" }
        home.waitFor("Departure")
        assertTrue(home.shows("The Pass"))
    }

    /** P3: a category opened from its browse row sorts its items from the filter menu (Z to A). */
    @Test
    fun sortFromTheFilterMenu() {
        val home = launch()
        home.waitFor("Staff Picks")
        // Scrolling to position 5 brings the Documentaries row on screen, since tap only finds
        // views that are shown.
        home.findViewById<RecyclerView>(R.id.browse_list).scrollToPosition(5)
        idle(500)
        home.tap("Documentaries")
        TestServer.waitUntil { home.topFragment()?.tag == "40" }
        home.waitFor("Harbor Lights")
        // The filter action is fired straight from the toolbar menu instead of being tapped.
        home.findViewById<android.support.v7.widget.Toolbar>(R.id.collection_toolbar).menu.performIdentifierAction(R.id.action_filter, 0)
        idle(300)
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog
        // The third entry, position and id both 2, is taken here as the Z to A order; no view is
        // passed.
        dialog.listView.performItemClick(null, 2, 2)
        idle(300)
        // Only two known titles are kept, so the check is on their order alone: Z to A puts "Staff
        // Picks" before "Harbor Lights".
        val names = texts(home.findViewById<RecyclerView>(R.id.collection_items_view)).filter { it == "Harbor Lights" || it == "Staff Picks" }
        assertEquals(listOf("Staff Picks", "Harbor Lights"), names)
    }

    /** P3: the Continue Watching sort puts the video watched last first; unwatched ones keep their order. */
    @Test
    fun continueWatchingSortPutsTheWatchedVideoFirst() {
        val home = launch()
        signIn(home)
        // Video 6 (Homecoming) is marked 1000 of 2000 watched so that the Continue Watching sort
        // has one watched video.
        val sent = VimeoOTTApiClient.product(BrandedManager.brandedProduct).video(6).updatePlayState(1000, 2000)
        TestServer.waitUntil { sent.isDisposed }
        home.tap("Staff Picks")
        TestServer.waitUntil { home.topFragment()?.tag == "30" }
        home.waitFor("Harbor Lights")
        home.findViewById<android.view.View>(R.id.collection_sort_button).performClick()
        idle(300)
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog).listView.performItemClick(null, 3, 3)
        // The fourth entry of the sort dialog is taken here as Continue Watching.
        idle(300)
        val titles = setOf("Homecoming", "Opening Night", "Harbor Lights")
        val names = texts(home.findViewById<RecyclerView>(R.id.collection_items_view)).filter { it in titles }
        // takeLast(3) skips matching texts higher on screen; Homecoming moves to the front while
        // the other two keep their order.
        assertEquals(listOf("Homecoming", "Opening Night", "Harbor Lights"), names.takeLast(3))
    }

    /** P3: a detail view given another collection plays that one's videos, not the first one's to resume. */
    @Test
    fun detailViewGivenAnotherCollectionWatchesThatOne() {
        val home = launch()
        signIn(home)
        val api = VimeoOTTApiClient.product(BrandedManager.brandedProduct)
        // Progress on video 1 gives Staff Picks something to resume.
        val sent = api.video(1).updatePlayState(1000, 2000)
        TestServer.waitUntil { sent.isDisposed }
        val view = CollectionDetailView(home)
        view.collection = api.collection(30).get().blockingGet() // Staff Picks: Opening Night to resume
        // Waiting for the first collection's resume state before swapping shows that its late
        // result does not replace the second collection's playlist.
        TestServer.waitUntil { view.hasContinueWatching }
        view.collection = api.collection(21).get().blockingGet() // Season 1: Departure first
        var watched: List<String?>? = null
        // The listener records the names in the StartWatching playlist; the cast fails the test if
        // any other action arrives.
        view.onActionListener = { watched = (it as CollectionDetailView.ActionType.StartWatching).watchList.map { item -> item.name } }
        // The watch button is pressed only once the new collection's playlist is ready.
        TestServer.waitUntil { view.watchPlaylist != null }
        view.onClickedWatchButton()
        assertEquals("Departure", watched?.first())
    }

    /** P12: an item's options button opens the options dialog with My List and Share. */
    @Test
    fun itemOptionsDialogOffersMyListAndShare() {
        val home = openSeries()
        // The options button shows "⋮", and tap takes the first such view on screen.
        home.tap("⋮")
        val dialog = home.supportFragmentManager.findFragmentByTag("ItemOptionsDialog") as ItemOptionsDialog
        // The dialog fills its options after it opens, so the test waits for "Share" before
        // reading the rest.
        TestServer.waitUntil { dialog.view?.let { texts(it).contains("Share") } == true }
        assertTrue(texts(dialog.view!!).contains("Add to My List"))
    }
}
