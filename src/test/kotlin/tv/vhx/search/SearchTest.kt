package tv.vhx.search

import android.support.v7.widget.SearchView
import android.view.View
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.vhx.R
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.video.Video
import tv.vhx.home.HomeTabBar
import tv.vhx.home.PhoneScreens.idle
import tv.vhx.home.PhoneScreens.launch
import tv.vhx.home.PhoneScreens.shows
import tv.vhx.home.PhoneScreens.tap
import tv.vhx.home.PhoneScreens.waitFor

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
class SearchTest {

    /** P4: a query lists videos and collections in two tabs and is kept as a recent search. */
    @Test
    fun queryShowsVideosAndCollectionsAndIsRemembered() {
        val home = launch()
        home.selectTab(HomeTabBar.HomeTabBarItem.SEARCH)
        idle(500)
        assertTrue(home.shows(home.getString(R.string.search_empty)))
        val searchView = home.findViewById<SearchView>(R.id.search_view)

        searchView.setQuery("   ", true)
        idle(300)
        assertTrue(home.shows(home.getString(R.string.search_empty)))

        searchView.setQuery("harbor", true)
        home.waitFor("Harbor Lights: Trailer")
        home.tap(home.getString(R.string.search_collections))
        home.waitFor("1 video")

        // Clear: back to the recent searches, the query listed there.
        home.findViewById<android.view.View>(R.id.search_close_btn).performClick()
        idle(300)
        assertEquals("", searchView.query.toString())
        assertTrue(home.shows("harbor"))
    }

    /** P4: a second query sent while the first is still on its way shows only its own results. */
    @Test
    fun aNewQueryDropsTheOneStillOnItsWay() {
        val home = launch()
        home.selectTab(HomeTabBar.HomeTabBarItem.SEARCH)
        idle(500)
        val searchView = home.findViewById<SearchView>(R.id.search_view)
        val held = TestScheduler() // the first search goes out only when told
        RxJavaPlugins.setIoSchedulerHandler { held }
        searchView.setQuery("road", true)
        RxJavaPlugins.setIoSchedulerHandler(null)
        searchView.setQuery("harbor", true)
        home.waitFor("Harbor Lights: Trailer")
        held.triggerActions()
        Thread.sleep(1000)
        idle(300)
        assertFalse(home.shows("The Long Road: Season 1"))
    }

    /** P4: a result row that showed a video without a series shows a collection's count. */
    @Test
    fun aRowReusedForACollectionShowsItsCount() {
        val home = launch()
        val row = SearchHolder(home.layoutInflater.inflate(R.layout.search_item, null))
        row.bindItem(Video(id = 1, name = "Clip"))
        row.bindItem(Collection(id = 2, title = "Set", videosCount = 3))
        assertEquals(View.VISIBLE, row.itemView.findViewById<View>(R.id.item_description).visibility)
    }

    /** P4: a recent search is searched again on tap, and deleted with its button. */
    @Test
    fun recentSearchesAreTappedAndDeleted() {
        val home = launch()
        home.selectTab(HomeTabBar.HomeTabBarItem.SEARCH)
        idle(500)
        val searchView = home.findViewById<SearchView>(R.id.search_view)
        searchView.setQuery("road ", true) // listed as typed, stored trimmed
        home.waitFor("The Long Road: Season 1")
        home.findViewById<android.view.View>(R.id.search_close_btn).performClick()
        idle(300)
        home.tap("road ")
        assertEquals("road ", searchView.query.toString())
        home.waitFor("The Long Road: Season 1")

        home.findViewById<android.view.View>(R.id.search_close_btn).performClick()
        idle(300)
        home.tap(home.getString(R.string.search_clear_recent))
        assertFalse(home.shows("road"))
        assertTrue(RecentSearch.getRecentSearches(home).isEmpty())
        assertTrue(home.shows(home.getString(R.string.search_empty)))
    }
}
