/*
 * Builds the list of browse rows for a product. Pages of collections are fetched from the
 * product's API client, and each one becomes a ListRow of cards, with a single loading or settings
 * row kept at the end. After each page, three dynamic rows (continue watching, my list, purchases)
 * are refreshed through separate asynchronous requests, and each result inserts, updates or
 * removes its row near the top. A counter tracks how many of those requests have finished. Once
 * all three are done, the rows are reordered and another refresh is allowed. Every subscription
 * goes into one container, which dispose() clears.
 */
package tv.vhx.tv.browse

import android.content.Context
import android.support.v17.leanback.widget.HeaderItem
import android.support.v17.leanback.widget.ListRow
import android.support.v17.leanback.widget.ListRowPresenter
import android.support.v17.leanback.widget.ObjectAdapter
import android.support.v17.leanback.widget.Presenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

import java.util.Locale

import kotlin.math.max

import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.Product
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.item.Item
import tv.vhx.extension.addToContainer
import tv.vhx.extension.debugLog
import tv.vhx.tv.collections.CollectionCardViewAdapter
import tv.vhx.tv.presenter.LoadingPresenter
import tv.vhx.tv.presenter.SettingsPresenter
import tv.vhx.tv.utils.TvPaginatedArrayAdapter
import tv.vhx.tvod.PurchaseManager
import tv.vhx.util.Branded
import tv.vhx.watchlist.MyListManager

class TvBrowseAdapter(val context: Context, val product: Product, presenter: Presenter = ListRowPresenter()) : TvPaginatedArrayAdapter<ListRow>(presenter) {

    private val productApiClient = VimeoOTTApiClient.product(product)

    override fun fetchPage(page: Int) {
        // Results are observed on the main thread because they change the adapter's rows. Items
        // whose slug is hidden are dropped and counted, so totalItems is the server total minus
        // hidden items plus the dynamic rows already present. For example, a total of 10 with 2
        // hidden and a continue watching row present gives 9.
        productApiClient.items(page)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = {
                    doneLoadingPage(page, FetchResult.Failed(it))
                }, onSuccess = {
                    if (page == 1) {
                        // Page 1 resets the hidden count and the rows, so a reload does not add to
                        // counts from earlier pages.
                        hiddenItems = 0
                        clear()
                    }

                    val filtered = it.items.filter { !hiddenElementsSlug.contains(it.slug) }
                    hiddenItems += it.items.size - filtered.size

                    // The dynamic rows already added stay counted, as hasMorePages counts them.
                    totalItems = it.total - hiddenItems + count { row -> row.item?.id in rowsToUpdate }

                    addAll(size(), filtered.map {
                        ListRow(it.id, HeaderItem(it.name), CollectionCardViewAdapter(context, product, it, it.id == -1L, MAX_CELLS_PER_ROW))
                    })

                    updateDynamicRows()
                    updateSettingsRow()

                    doneLoadingPage(page, FetchResult.Success(it.items, page))
                }).addToContainer(disposables)
    }

    /**
     * Only rows backed by a CollectionCardViewAdapter have a non-null item, so the trailing
     * loading or settings row is not counted against totalItems.
     */
    override fun hasMorePages(): Boolean {
        var count = 0
        for (row in this) {
            row.item?.let { count++ }
        }

        return count < totalItems
    }

    /**
     * Number of fetched items filtered out across all pages loaded since the last page 1.
     */
    private var hiddenItems = 0

    private val disposables = CompositeDisposable()

    // Ids of the dynamic rows: continue watching, my list, purchases
    private val rowsToUpdate = listOf(-1L, MyListManager.MY_LIST_COLLECTION_FAKE_ID, PurchaseManager.PURCHASE_COLLECTION_FAKE_ID)

    /**
     * Runs only when rows exist, no page is loading and no earlier refresh is still running. An
     * error also counts as finished, so the counter can still reach three and clear
     * updatingDynamicRows.
     */
    fun updateDynamicRows() {
        if (size() > 0 && !isLoading && !updatingDynamicRows) {
            // Reset before the requests start, because finishUpdatingDynamicRows compares it with
            // rowsToUpdate.size.
            updatedRowsCount = 0
            updatingDynamicRows = true

            rowsToUpdate.forEach {
                when (it) {
                    -1L -> productApiClient.resumeManager.refreshContinueWatching()
                    MyListManager.MY_LIST_COLLECTION_FAKE_ID -> productApiClient.myListManager.refreshMyList()
                    PurchaseManager.PURCHASE_COLLECTION_FAKE_ID -> PurchaseManager.getPurchasesCollection()
                    else -> return
                }
                        .let {
                            it
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeBy(onError = {
                                        finishUpdatingDynamicRows()
                                        debugLog(it.message.toString())
                                    }, onSuccess = {
                                        dynamicUpdateCallback(it.collection, it.items.items)
                                    })
                                    .addToContainer(disposables)
                        }
            }

            // Separately, the first featured collection row, if there is one, is asked to fetch
            // its items again.
            firstOrNull { (it.item as? Collection)?.isFeatured == true }
                    ?.let {
                        (it.adapter as? CollectionCardViewAdapter)?.fetchItems()
                    }
        }
    }

    /**
     * A result with no collection has no row to place, but it still counts as a finished request.
     */
    private fun dynamicUpdateCallback(collection: Collection?, items: List<Item>?) {
        collection?.let {
            updateDynamicRow(it, items)
        }
                ?: finishUpdatingDynamicRows()
    }

    /**
     * Placement example: with continue watching at 0, my list goes to 1 and purchases to max(0, 1)
     * + 1 = 2. When neither row exists, indexOfFirst returns -1, so both computed indexes become
     * 0.
     */
    private fun updateDynamicRow(collection: Collection, newItems: List<Item>?) {
        val continueIndex = indexOfFirst { it.item?.id == -1L }
        val myListIndex = indexOfFirst { it.item?.id == MyListManager.MY_LIST_COLLECTION_FAKE_ID }

        val newRowIndex = when (collection.id) {
            -1L -> 0 // Favor putting Continue Watching at the top
            MyListManager.MY_LIST_COLLECTION_FAKE_ID -> continueIndex + 1 // Need to know where the continue watching row is before inserting
            PurchaseManager.PURCHASE_COLLECTION_FAKE_ID -> max(continueIndex, myListIndex) + 1 // Need to check both places
            else -> 0
        }

        val row = firstOrNull { it.item?.id == collection.id }
        if (newItems?.isNotEmpty() == true) {
            // There is at least one item in the given collection! Either adding or updating that row
            val adapter = row?.adapter as? CollectionCardViewAdapter
            // An existing row keeps its position and its place in totalItems; only its cards
            // change.
            if (adapter != null) {
                adapter.updateItems(newItems)
                adapter.notifyItemsUpdated()
                finishUpdatingDynamicRows()
            } else {
                // Create a new adapter
                val adapter = CollectionCardViewAdapter(context, product, collection, collection.id == -1L)
                adapter.updateItems(newItems)

                // A new row increases totalItems so that hasMorePages, which counts this row,
                // stays balanced.
                add(if (size() > 0) newRowIndex else 0, ListRow(adapter.item.id, HeaderItem(adapter.item.name), adapter))
                totalItems += 1
                finishUpdatingDynamicRows()
            }
        } else {
            // A null list leaves the rows unchanged. An empty list removes the existing row and
            // lowers totalItems by one.
            if (newItems != null) {
                // A list came back, but there are no items in it
                if (row != null) {
                    // Need to clean up the current row
                    remove(row)
                    totalItems -= 1
                    finishUpdatingDynamicRows()
                } else {
                    finishUpdatingDynamicRows()
                }
            } else {
                finishUpdatingDynamicRows()
            }
        }
        // The title is used only for the log. Any id other than continue watching or purchases is
        // logged as my list.
        val realTitle = when (collection.id) {
            -1L -> context.getString(R.string.collection_continue_watching)
            PurchaseManager.PURCHASE_COLLECTION_FAKE_ID -> context.getString(R.string.lists_purchases)
            else -> context.getString(R.string.lists_my_list)
        }
        debugLog(String.format(Locale.US, "%s update finished.", realTitle))
    }

    private var updatedRowsCount = 0

    /**
     * Each finished dynamic request adds one. Only when the count reaches rowsToUpdate.size are
     * the rows reordered and a new refresh allowed.
     */
    private fun finishUpdatingDynamicRows() {
        synchronized(updatedRowsCount) {

            updatedRowsCount++
            if (updatedRowsCount >= rowsToUpdate.size) {
                val continueWatchingRow = firstOrNull { it.item?.id == -1L }
                val myListRow = firstOrNull { it.item?.id == MyListManager.MY_LIST_COLLECTION_FAKE_ID }
                val purchasesRow = firstOrNull { it.item?.id == PurchaseManager.PURCHASE_COLLECTION_FAKE_ID }

                val continueWatchingPosition = indexOf(continueWatchingRow)
                val myListPosition = indexOf(myListRow)
                val purchasesPosition = indexOf(purchasesRow)

                // Keeps continue watching above my list. For example, with my list at 0 and
                // continue watching at 1, continue watching moves to 0. Positions are read before
                // this move, so the purchases target below uses the earlier indexes.
                if (continueWatchingPosition >= 0 && myListPosition >= 0) {
                    if (continueWatchingPosition > myListPosition) {
                        move(continueWatchingPosition, myListPosition)
                    }
                }

                // Purchases goes just below the lower of the other two rows. For example, with
                // continue watching at 0, my list at 1 and purchases at 4, purchases moves to 2.
                if (purchasesPosition >= 0) {
                    if (continueWatchingPosition >= 0 || myListPosition >= 0) {
                        move(purchasesPosition, max(continueWatchingPosition, myListPosition) + 1)
                    }
                }

                updatingDynamicRows = false
            }
        }
    }

    /**
     * Rebuilt on each access from the Branded flags, with the slugs read from string resources.
     */
    private val hiddenElementsSlug: List<String>
        get() {
            val hiddenElements = mutableListOf<String>()
            if (Branded.hideSeries) hiddenElements.add(VHXApplication.getString(R.string.browse_series_slug))
            if (Branded.hideMovies) hiddenElements.add(VHXApplication.getString(R.string.browse_movies_slug))
            return hiddenElements
        }

    /**
     * Set while a dynamic refresh is running, so that calls to updateDynamicRows during that time
     * do nothing.
     */
    private var updatingDynamicRows = false

    /**
     * Called after each page. The trailing row shows loading while the row count is below
     * totalItems, and settings once it is not.
     */
    private fun updateSettingsRow() {
        if (size() < 0) return

        val title: String
        val presenter: Presenter
        if (size() < totalItems) {
            title = "   "
            presenter = LoadingPresenter()
        } else {
            title = ""
            presenter = SettingsPresenter(context)
        }

        // Single-entry adapter for the trailing loading/settings row
        val lastRowAdapter = object : ObjectAdapter(presenter) {
            override fun size(): Int = 1

            override fun get(position: Int): Any = title
        }

        // Any previous row with the id -777L is removed first, so only one trailing row exists and
        // it always ends up last.
        val row = ListRow(-777L, HeaderItem(title), lastRowAdapter)
        firstOrNull { it.id == -777L }?.let {
            remove(it)
        }

        add(row)
    }

    /**
     * Disposes every pending page and dynamic-row subscription, so their results no longer reach
     * the adapter.
     */
    fun dispose() {
        disposables.clear()
    }

    /**
     * This is the collection behind a card row. It is null for rows with any other adapter, such
     * as the trailing row.
     */
    val ListRow.item: Item?
        get() = (adapter as? CollectionCardViewAdapter)?.item
}
