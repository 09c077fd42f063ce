/*
 * Tests the sorted paginated adapter through a subclass that records page requests instead of
 * fetching them and counts timeouts. Setting the adapter on a RecyclerView in a real activity is
 * what issues page 1, as the first assertion shows. The tests then answer or fail recorded
 * requests by hand and check state, items and ordering. A last test wraps the adapter in
 * InfiniteAdapter and checks the wrapper's count once a page arrives.
 */
package tv.vhx.util

import android.os.Looper
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.vhx.api.models.item.Item
import tv.vhx.api.models.video.Video
import tv.vhx.api.models.video.playstate.PlayState
import tv.vhx.util.adapters.InfiniteAdapter
import tv.vhx.util.adapters.pagination.PaginatedAdapter
import tv.vhx.util.adapters.pagination.VHXSortedPaginatedAdapter
import java.util.Date
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PaginatedAdapterTest {

    /**
     * Requests are only stored, so each test decides when and how each one completes; timedOut
     * counts onRequestTimeout calls.
     */
    private class Adapter : VHXSortedPaginatedAdapter<Item, RecyclerView.ViewHolder>() {
        override var totalItems = -1
        val requests = mutableListOf<PaginatedAdapter.PageRequest<Item>>()
        var timedOut = 0

        override fun executePageRequest(pageRequest: PaginatedAdapter.PageRequest<Item>) {
            requests.add(pageRequest)
        }

        override fun onRequestTimeout(pageRequest: PaginatedAdapter.PageRequest<Item>) {
            timedOut++
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(View(parent.context)) {}
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
        override fun getItemCount() = items.size
    }

    /**
     * createdAt is Date(id), so release order follows id. A watchedAt value adds a play state with
     * that timestamp, and videos without one stay unwatched.
     */
    private fun video(id: Long, name: String, watchedAt: Long? = null) =
            Video(id = id, name = name, createdAt = Date(id)).also { v -> watchedAt?.let { v.playState = PlayState(videoId = id, timestamp = it) } }

    private fun attach(adapter: RecyclerView.Adapter<*>) {
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // The RecyclerView is never added to a layout; setting the adapter is enough to start
        // paging.
        RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
    }

    @Test
    fun pagesLoadInOrderAndSortRulesApply() {
        val adapter = Adapter()
        attach(adapter)
        assertEquals(1, adapter.requests.single().page)
        assertTrue(adapter.state is PaginatedAdapter.State.Loading)

        adapter.requests[0].success(listOf(video(1, "banana", watchedAt = 10), video(2, "Apple"), video(3, "cherry", watchedAt = 30)))
        assertTrue(adapter.state is PaginatedAdapter.State.Idle)

        // Traced with banana(1, watched 10), Apple(2, unwatched), cherry(3, watched 30). Sort 1
        // orders by name ignoring case (2, 1, 3), and sort 2 puts latest watched first with
        // unwatched last (3, 1, 2). Sort 3 gives 3, 1, 2 here, and sort 0 returns to loaded order
        // 1, 2, 3.
        adapter.sortBy(1)
        assertEquals(listOf(2L, 1L, 3L), adapter.items.map { it.id })
        adapter.sortBy(2)
        assertEquals(listOf(3L, 1L, 2L), adapter.items.map { it.id })
        adapter.sortBy(3)
        assertEquals(listOf(3L, 1L, 2L), adapter.items.map { it.id })
        adapter.sortBy(0)
        assertEquals(listOf(1L, 2L, 3L), adapter.items.map { it.id })
        // releaseDateComparator puts newest first; since createdAt equals id, that gives 3, 2, 1.
        assertEquals(listOf(3L, 2L, 1L), adapter.items.sortedWith(adapter.releaseDateComparator).map { it.id })
    }

    @Test
    fun anEmptyPageEndsPagingAndFailuresOrTimeoutsStopLoading() {
        val adapter = Adapter()
        attach(adapter)
        // An empty first page means there is nothing more to fetch, so the adapter is Finished
        // rather than Idle.
        adapter.requests[0].success(emptyList())
        assertTrue(adapter.state is PaginatedAdapter.State.Finished)

        // reset issues a fresh page request, recorded at index 1.
        adapter.reset()
        adapter.requests[1].failed()
        // An answer arriving after failure is ignored: items stay empty and the state remains
        // Failed.
        adapter.requests[1].success(listOf(video(1, "late")))
        assertTrue(adapter.state is PaginatedAdapter.State.Failed)
        assertTrue(adapter.items.isEmpty())

        adapter.reset()
        // The third request, left unanswered, times out once the clock passes REQUEST_TIMEOUT_MS.
        // onRequestTimeout runs exactly once and the state becomes Failed.
        shadowOf(Looper.getMainLooper()).idleFor(PaginatedAdapter.REQUEST_TIMEOUT_MS + 1, TimeUnit.MILLISECONDS)
        assertEquals(1, adapter.timedOut)
        assertTrue(adapter.state is PaginatedAdapter.State.Failed)
    }

    @Test
    fun anEndlessListOverAnEmptyStartRepeatsTheItemsOnceLoaded() {
        val adapter = Adapter()
        val endless = InfiniteAdapter(adapter)
        attach(endless)
        adapter.requests[0].success(listOf(video(1, "a"), video(2, "b")))
        // The wrapper follows the wrapped adapter after loading: 2 items times 2187 gives 4374
        // positions.
        assertEquals(2 * 2187, endless.itemCount)
    }
}
