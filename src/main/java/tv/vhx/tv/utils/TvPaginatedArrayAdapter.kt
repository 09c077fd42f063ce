/*
 * Holds rows fetched page by page: a subclass fetches in fetchPage and reports through
 * doneLoadingPage. The first successful page selects the first ListRow. On the computation
 * scheduler, selection starts first loads for up to eight card rows from that row onward, and asks
 * for the next page when that window runs past the end. isLoading stops overlapping page requests.
 * Page results and row errors both go to onFetchCallback.
 */
package tv.vhx.tv.utils

import android.support.v17.leanback.widget.ListRow
import android.support.v17.leanback.widget.Presenter
import android.support.v17.leanback.widget.Row
import io.reactivex.schedulers.Schedulers
import tv.vhx.api.models.item.Item
import tv.vhx.extension.debugLog
import tv.vhx.tv.collections.CollectionCardViewAdapter

abstract class TvPaginatedArrayAdapter<T : Row>(
        presenter: Presenter? = null
) : TypedArrayAdapter<T>(presenter) {

    sealed class FetchResult {
        class Success(val items: List<Item>, val page: Int) : FetchResult()
        class Failed(val error: Throwable) : FetchResult()
    }

    var onFetchCallback: ((FetchResult) -> Unit)? = null

    private var isFirstLoad = true
    var isLoading: Boolean = false
        private set
    private var currentPage = 0
    var totalItems: Int = 0

    /**
     * Implementations must end with doneLoadingPage; until then isLoading stays true and
     * loadNextPage requests nothing.
     */
    abstract fun fetchPage(page: Int = 1)

    /**
     * Invoked when the items of a row's adapter have been loaded in [fetchList],
     * so subclasses can further manipulate that row.
     */
    open fun onFetchedItemsForRow(row: T, items: List<Item>) {

    }

    /**
     * With totalItems left at 0 this is always false, so no further page is requested.
     */
    open fun hasMorePages(): Boolean {
        synchronized(totalItems) {
            return size() < totalItems
        }
    }

    /**
     * A Failed result leaves currentPage unchanged, so the next request retries the same page.
     */
    fun doneLoadingPage(page: Int, result: FetchResult) {
        this.isLoading = false

        if (result is FetchResult.Success) {
            currentPage = page
            //setup fetch list items on first load only
            val row = this.filterIsInstance<ListRow>().firstOrNull()
            // isFirstLoad is cleared only once a ListRow exists, so a page without one retries
            // selection on the next success.
            if (isFirstLoad) {
                row?.let {
                    selectedRow(it)
                    isFirstLoad = false
                }
            }
        }

        this.onFetchCallback?.invoke(result)

    }

    fun selectedRow(row: Row) {

        // Runs off the main thread, on RxJava's computation pool.
        Schedulers.computation().scheduleDirect {
            val position = indexOf(row)
            // Example: a row at position 3 covers rows 3 to 10; with 10 rows, endIndex 11 exceeds
            // the size and the next page is requested.
            val endIndex = position + 8

            if (endIndex > size()) {
                loadNextPage()
            }

            for (i in position until minOf(endIndex, size())) {
                val nextRow = get(i) as? ListRow
                val nextAdapter = nextRow?.adapter as? CollectionCardViewAdapter

                if (nextAdapter != null) {
                    fetchList(i, nextAdapter)
                }
            }

        }
    }

    private fun loadNextPage() {
        // Locked on the adapter itself: the isLoading flag is a new boxed value each time it flips.
        synchronized(this) {

            val page = currentPage + 1

            debugLog("Next page: $page, has more pages: ${hasMorePages()} (${size()}/${totalItems})")

            if (!isLoading && hasMorePages()) {
                this.isLoading = true
                fetchPage(page)

                debugLog("Calling next page: ${currentPage + 1}")
            }
        }
    }

    private fun fetchList(index: Int, adapter: CollectionCardViewAdapter) {
        adapter.dispatchFirstLoad(object : CollectionCardViewAdapter.OnFetchItemsListener {
            override fun onItemsLoaded() {
                // The row is looked up by the captured index when the load finishes, not when it
                // started.
                val row = get(index)
                onFetchedItemsForRow(row, adapter.listItems)
            }

            override fun onError(error: Throwable) {
                onFetchCallback?.invoke(FetchResult.Failed(error))
            }
        })
    }

    companion object {
        const val MAX_CELLS_PER_ROW = 10
    }

}
