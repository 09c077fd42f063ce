package tv.vhx.lists

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.vhx.R
import tv.vhx.home.HomeActivity
import tv.vhx.home.HomeTabBar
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
import tv.vhx.ui.subscription.SubscriptionFragment

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
class ListsTest {

    /**
     * P7: adding to My List raises the Lists badge; the Lists tab shows the list and lowers it.
     * Removing the item from its options there takes it off the list at once.
     */
    @Test
    fun myListShowsWhatWasAddedAndTheBadgeTellsOfIt() {
        val home = launch { putExtra(HomeActivity.LAUNCH_COLLECTION_EXTRA, 20L) }
        signIn(home)
        home.waitFor("The Long Road: Season 1")
        home.tap("⋮")
        pick(home, "Add to My List")
        val badge = { home.findViewById<View>(R.id.action_lists).findViewById<View>(R.id.navigation_tab_badge)?.visibility }
        TestServer.waitUntil { badge() == View.VISIBLE }

        home.onBackPressed()
        idle(800)
        home.selectTab(HomeTabBar.HomeTabBarItem.LISTS)
        TestServer.waitUntil { home.topFragment() is ListsFragment }
        home.waitFor("The Long Road: Season 1")
        assertEquals(View.GONE, badge())

        val row = home.window.decorView.findViewsWithText("The Long Road: Season 1").parent.parent as View
        row.findViewById<View>(R.id.collection_item_options).performClick()
        idle(300)
        pick(home, "Remove from My List")
        TestServer.waitUntil { !home.shows("The Long Road: Season 1") }
    }

    /** Signed out, "Add to My List" in an item's options opens the subscription gate. */
    @Test
    fun signedOutAddToMyListOpensTheGate() {
        val home = launch { putExtra(HomeActivity.LAUNCH_COLLECTION_EXTRA, 20L) }
        home.waitFor("The Long Road: Season 1")
        home.tap("⋮")
        pick(home, "Add to My List")
        TestServer.waitUntil { home.supportFragmentManager.fragments.any { it is SubscriptionFragment } }
    }

    /** Picks [option] in the item options dialog once it shows. */
    private fun pick(home: HomeActivity, option: String) {
        val dialog = home.supportFragmentManager.findFragmentByTag("ItemOptionsDialog") as ItemOptionsDialog
        TestServer.waitUntil { dialog.view?.let { texts(it).contains(option) } == true }
        (dialog.view!!.findViewsWithText(option).parent.parent as View).performClick()
    }

    /** P7: signed out, the Lists tab asks to sign in. */
    @Test
    fun signedOutListsAsksToSignIn() {
        val home = launch()
        home.selectTab(HomeTabBar.HomeTabBarItem.LISTS)
        idle(500)
        assertTrue(home.shows(home.getString(R.string.my_list_signed_out)))
        // The badge stream is process-wide and this activity outlives the test: leave the Lists
        // tab, or a later test's My List change would refresh it here and lower that test's badge.
        home.selectTab(HomeTabBar.HomeTabBarItem.BROWSE)
        idle(300)
    }
}

private fun View.findViewsWithText(text: String): View {
    val found = ArrayList<View>()
    findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
    return found.first()
}
