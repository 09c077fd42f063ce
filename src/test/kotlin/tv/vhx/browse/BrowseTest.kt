package tv.vhx.browse

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import tv.vhx.R
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.branded.BrandedManager
import tv.vhx.collection.CollectionFragment
import tv.vhx.home.HomeActivity
import tv.vhx.home.PhoneScreens.idle
import tv.vhx.home.PhoneScreens.launch
import tv.vhx.home.PhoneScreens.shows
import tv.vhx.home.PhoneScreens.signIn
import tv.vhx.home.PhoneScreens.tap
import tv.vhx.home.PhoneScreens.texts
import tv.vhx.home.PhoneScreens.topFragment
import tv.vhx.home.PhoneScreens.waitFor
import tv.vhx.notifications.PromptState
import tv.vhx.testing.TestServer
import tv.vhx.util.adapters.pagination.PaginatedAdapter
import tv.vhx.video.VideoDetailFragment

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
class BrowseTest {

    /** P2: the server's rows with the featured carousel first, which advances by itself; pull to refresh reloads. */
    @Test
    fun rowsLoadAndTheCarouselAdvances() {
        val home = launch()
        home.waitFor("Staff Picks")
        home.waitFor("Opening Night")
        val carousel = home.findViewById<RecyclerView>(R.id.featured_collection_view)
        val pages = carousel.layoutManager as LinearLayoutManager
        assertEquals(0, pages.findFirstVisibleItemPosition())
        idle(9000)
        assertEquals(1, pages.findFirstVisibleItemPosition())

        pullToRefresh(home)
        home.waitFor("Staff Picks")
    }

    private fun pullToRefresh(home: HomeActivity) {
        val refresh = home.findViewById<SwipeRefreshLayout>(R.id.browse_refresh_layout)
        refresh.isRefreshing = true
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        TestServer.waitUntil { !refresh.isRefreshing }
    }

    /** P2: tapping a row title opens its collection; tapping a cell opens the video. */
    @Test
    fun tappingARowTitleOrCellOpensIt() {
        val home = launch()
        home.waitFor("Staff Picks")
        home.tap("Staff Picks")
        TestServer.waitUntil { home.topFragment() is CollectionFragment }
        assertEquals("30", home.topFragment()?.tag)

        home.onBackPressed()
        idle(800)
        home.tap("Homecoming")
        TestServer.waitUntil { home.topFragment() is VideoDetailFragment }
        assertTrue(home.topFragment()?.tag == "6")
    }

    /** P2: signed in, what is on My List shows in its own row, which pull to refresh asks for again. */
    @Test
    fun myListRowShowsWhatWasAddedAfterPullToRefresh() {
        val home = launch()
        val list = home.findViewById<RecyclerView>(R.id.browse_list)
        TestServer.waitUntil { (list.adapter as BrowseAdapter).state == PaginatedAdapter.State.Finished } // signed out: no My List row
        signIn(home)
        val product = VimeoOTTApiClient.product(BrandedManager.brandedProduct)
        product.myListManager.addToWatchlist(product.video(6).fetch().blockingGet()).blockingAwait()
        pullToRefresh(home)
        TestServer.waitUntil { "My List" in texts(list) } // the tab is "My Lists"

        // A refresh asked for before the first page, then cut off by dispose, doesn't block the next one.
        val early = BrowseAdapter(BrandedManager.brandedProduct)
        early.updateDynamicRows()
        early.dispose()
        early.updateDynamicRows()
        TestServer.waitUntil { early.items.any { it.collection.id == -2L } }
    }

    /** P2: signed in, removing an item that left My List elsewhere fails and says so; the button still shows it listed. */
    @Test
    fun aFailedMyListRemovalSaysSo() {
        val home = launch()
        signIn(home)
        val product = VimeoOTTApiClient.product(BrandedManager.brandedProduct)
        val video = product.video(6).fetch().blockingGet()
        product.myListManager.addToWatchlist(video).blockingAwait()
        product.productRemoteAPIClient.removeFromWatchList(video.links.self.href, null).blockingAwait() // e.g. on the web
        val cell = BrowseItemHolder(home.layoutInflater.inflate(R.layout.browse_featured_cell, null), true)
        cell.bind(video, 0, false)
        val button = cell.itemView.findViewById<View>(R.id.my_list_button)
        button.performClick()
        TestServer.waitUntil { ShadowToast.getTextOfLatestToast() == home.getString(R.string.my_list_remove_failed) }
        assertTrue(button.isSelected)
    }

    /** P2: a prompt shown above the rows leaves once answered. */
    @Test
    fun anAnsweredPromptLeavesTheList() {
        PromptState.launches = 5 // the review prompt's turn
        val home = launch()
        val title = home.getString(R.string.prompt_review_title, home.getString(R.string.app_name))
        home.waitFor(title)
        home.tap(home.getString(R.string.prompt_not_now))
        TestServer.waitUntil { !home.shows(title) }
    }
}
