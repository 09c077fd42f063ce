package tv.vhx.home

import android.app.SearchManager
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.browse.BrowseFragment
import tv.vhx.collection.CollectionFragment
import tv.vhx.home.PhoneScreens.idle
import tv.vhx.home.PhoneScreens.launch
import tv.vhx.home.PhoneScreens.shows
import tv.vhx.home.PhoneScreens.signIn
import tv.vhx.home.PhoneScreens.topFragment
import tv.vhx.home.PhoneScreens.waitFor
import tv.vhx.profile.ProfileFragment
import tv.vhx.search.SearchFragment
import tv.vhx.tablet.HomeTabletActivity
import tv.vhx.testing.TestServer
import tv.vhx.ui.subscription.SubscriptionFragment
import tv.vhx.video.VideoDetailFragment

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
class HomeActivityTest {

    /** P1: splash, then the tabs; switching tabs; back on the tabs asks before leaving. */
    @Test
    fun startShowsBrowseThenSwitchesTabsAndBackAsksBeforeQuitting() {
        val home = launch()
        home.waitFor("Staff Picks")
        assertTrue(home.topFragment() is BrowseFragment)
        assertEquals(android.view.View.GONE, home.findViewById<android.view.View>(R.id.splashscreen).visibility)

        home.findViewById<android.view.View>(R.id.action_search).performClick()
        idle(500)
        assertTrue(home.topFragment() is SearchFragment)
        home.findViewById<android.view.View>(R.id.action_browse).performClick()
        idle(500)
        assertTrue(home.topFragment() is BrowseFragment)

        home.onBackPressed()
        assertEquals(home.getString(R.string.quit_message), ShadowToast.getTextOfLatestToast())
        assertFalse(home.isFinishing)
    }

    /** P1: the tab bar shown at once while it slides away stays on screen. */
    @Test
    fun tabBarShownWithoutAnimationWhileHidingStaysOnScreen() {
        val home = launch()
        home.waitFor("Staff Picks")
        val bar = home.findViewById<HomeTabBar>(R.id.home_tab_bar)
        bar.hide()
        idle(100)
        bar.show(animate = false)
        idle(500)
        assertEquals(android.view.View.VISIBLE, bar.visibility)
        assertEquals(0f, bar.translationY)
    }

    /** P4: a search handed to the running home screen is searched. */
    @Test
    fun searchIntentToTheRunningHomeIsSearched() {
        val home = launch()
        home.selectTab(HomeTabBar.HomeTabBarItem.SEARCH)
        idle(500)
        android.app.Instrumentation().callActivityOnNewIntent(home, Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "harbor"))
        home.waitFor("Harbor Lights: Trailer")
    }

    /** P1: a signed-out user gets the subscription gate on launch when browsing is not enabled. */
    @Test
    fun signedOutWithoutBrowsingGetsTheGate() {
        val home = launch(browsing = false)
        idle(2500)
        assertTrue(home.topFragment() is SubscriptionFragment)
        // Back does not leave the gate while the user may not browse.
        home.onBackPressed()
        idle(500)
        assertTrue(home.topFragment() is SubscriptionFragment)
    }

    /** P13: notification extras open the collection (and the video) they name. */
    @Test
    fun notificationExtrasOpenTheCollection() {
        val home = launch { putExtra(HomeActivity.LAUNCH_COLLECTION_EXTRA, 20L) }
        TestServer.waitUntil { home.topFragment() is CollectionFragment }
        home.waitFor("The Long Road")
        assertEquals("20", home.topFragment()?.tag)
    }

    /** P13: the app's deep link collection/20/video/3 opens the collection, then its video; the loading dialog closes. */
    @Test
    fun deepLinkOpensTheCollectionAndItsVideo() {
        val home = launch()
        home.waitFor("Staff Picks")
        val link = JSONObject().put("+non_branch_link", home.getString(R.string.scheme) + "://collection/20/video/3")
        BranchInitListener(home).onInitFinished(link, null)
        TestServer.waitUntil { home.topFragment() is VideoDetailFragment }
        assertEquals("3", home.topFragment()?.tag)
        assertTrue(home.supportFragmentManager.findFragmentByTag("20") is CollectionFragment)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    /** P13: a deep link to a video the server doesn't know still closes the loading dialog. */
    @Test
    fun failedDeepLinkClosesTheLoadingDialog() {
        val home = launch()
        home.waitFor("Staff Picks")
        BranchInitListener(home).onInitFinished(JSONObject().put("+non_branch_link", home.getString(R.string.scheme) + "://video/9999"), null)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        TestServer.waitUntil { !ShadowDialog.getLatestDialog().isShowing }
        assertTrue(home.topFragment() is BrowseFragment)
    }

    /** P14: Profile shows the account; sign out asks, then signs out and restarts the app. */
    @Test
    fun profileSignsOutThroughTheDialog() {
        val home = launch()
        signIn(home)
        home.selectTab(HomeTabBar.HomeTabBarItem.PROFILE)
        idle(500)
        assertTrue(home.topFragment() is ProfileFragment)
        home.waitFor("ada@example.com")

        home.findViewById<android.view.View>(R.id.profile_sign_out).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(300)
        assertFalse(VHXApplication.preferences.isLoggedIn())
        assertEquals("tv.vhx.LauncherActivity", shadowOf(home).nextStartedActivity.component?.className)
    }

    /** The tablet start opens the tablet home. */
    @Test
    @Config(qualifiers = "w1024dp-h768dp-land-mdpi")
    fun tabletStartOpensTheTabletHome() {
        val home = launch()
        assertTrue(home is HomeTabletActivity)
        home.waitFor("Staff Picks")
    }
}
