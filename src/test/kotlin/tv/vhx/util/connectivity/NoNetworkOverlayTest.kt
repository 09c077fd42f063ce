/*
 * Goes from LauncherActivity to the home screen's search tab, then removes the network in two ways
 * at once: no active network and a base URL nothing answers. A search then brings up the
 * no-network overlay. After both are restored, tapping retry must rerun the search, show its
 * result and clear the overlay title.
 */
package tv.vhx.util.connectivity

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.support.v7.widget.SearchView
import android.view.View
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.vhx.LauncherActivity
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.RestClient
import tv.vhx.home.HomeActivity
import tv.vhx.home.HomeTabBar
import tv.vhx.inapp.bindBillingStandIn
import tv.vhx.testing.TestServer
import tv.vhx.home.PhoneScreens.texts
import tv.vhx.home.PhoneScreens.waitFor

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
class NoNetworkOverlayTest {



    /**
     * activeNetworkInfo and setActiveNetworkInfo are deprecated platform calls.
     */
    @Suppress("DEPRECATION")
    @Test
    fun searchOfflineShowsTheOverlayAndRetrySearchesAgain() {
        TestServer.setUp()
        bindBillingStandIn(RuntimeEnvironment.getApplication())
        VHXApplication.preferences.isBrowsingEnabled = true
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        // The launcher starts the next screen during setup, and that recorded intent is reused so
        // HomeActivity gets the launcher's extras.
        val next = shadowOf(launcher).nextStartedActivity
        // visible() attaches the window, so the decor view holds the rendered texts that the final
        // check reads.
        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().visible().get()
        home.selectTab(HomeTabBar.HomeTabBarItem.SEARCH)
        TestServer.waitUntil { home.findViewById<SearchView>(R.id.search_view) != null }

        val manager = VHXApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Saved so the same network can be restored before retrying.
        val network = manager.activeNetworkInfo
        shadowOf(manager).setActiveNetworkInfo(null)
        VHXApplication.preferences.baseUrl = "http://127.0.0.1:1"
        // Reset so the search request uses the changed base URL.
        RestClient.reset()
        home.findViewById<SearchView>(R.id.search_view).setQuery("harbor", true)
        home.waitFor(home.getString(R.string.no_network_title))

        shadowOf(manager).setActiveNetworkInfo(network)
        VHXApplication.preferences.baseUrl = TestServer.baseUrl
        // Reset again so the retry goes to the test server.
        RestClient.reset()
        home.findViewById<View>(R.id.no_network_retry).performClick()
        // The search result appearing shows that retry reached the server.
        home.waitFor("Harbor Lights: Trailer")
        assertFalse(texts(home.window.decorView).contains(home.getString(R.string.no_network_title)))
    }
}
