/*
 * Feeds a RecyclerView with browse rows, each backed by a BrowseRowAdapter and loaded page by page
 * from the product API, plus an optional system-prompt header at position 0 and a loading cell at
 * the end while a page is pending. Every adapter position is a row index shifted by
 * headerCellCount, so a change to the header changes the position of every row. updateDynamicRows
 * requests Continue Watching and My List together, and each response goes through
 * dynamicUpdateCallback and updateDynamicRow into finishUpdatingDynamicRows. That last method
 * counts the responses and puts Continue Watching above My List once both have reported. Most list
 * changes are posted to VHXApplication.uiHandler, so they run after the method that queued them
 * returns.
 */
package tv.vhx.browse

import android.support.annotation.LayoutRes
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.Product
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.item.Item
import tv.vhx.extension.debugLog
import tv.vhx.extension.inflate
import tv.vhx.notifications.NotificationViewHolder
import tv.vhx.notifications.push.EnablePushNotificationsManager
import tv.vhx.notifications.review.AppReviewManager
import tv.vhx.notifications.update.UpdateAppVersionManager
import tv.vhx.util.Branded
import tv.vhx.util.Device
import tv.vhx.util.adapters.pagination.PaginatedAdapter
import tv.vhx.watchlist.MyListManager

class BrowseAdapter(val product: Product) : PaginatedAdapter<BrowseRowAdapter, RecyclerView.ViewHolder>() {
    companion object {
        @LayoutRes const val CELL = R.layout.browse_row
        @LayoutRes const val FEATURED = R.layout.featured_collection_row
        @LayoutRes const val LOADING = R.layout.cell_loading
        /**
         * This view type is not a layout id, so onCreateViewHolder builds a NotificationViewHolder
         * for it instead of inflating a layout.
         */
        const val NOTIFICATION = 3
    }

    private val productApiClient: VimeoOTTApiClient.ProductApiClient = VimeoOTTApiClient.product(product)

    // Show/hide system prompts header
    var browseHasLoaded: Boolean = false
        set(value) {
            field = value
            // While a page is loading, the loading-state listener in init makes this call once
            // loading ends.
            if (state !is State.Loading) updateNotificationRow()
        }

    /**
     * This is the delay in milliseconds that updateNotificationRow waits before it adds or updates
     * the header: 500 when logged in or browsing is enabled, otherwise 1000.
     */
    private val delayToShowPrompt: Long = if (VHXApplication.preferences.isLoggedIn || VHXApplication.preferences.isBrowsingEnabled) 500 else 1000
    /**
     * This counts the dynamic-row responses since the last updateDynamicRows and is compared with
     * rowsToUpdate.size, which is 2.
     */
    private var updatedRowsCount: Int = 0
    /**
     * This flag blocks overlapping dynamic-row refreshes. It is cleared when both responses are
     * counted, on a request error, or in dispose.
     */
    private var updatingDynamicRows: Boolean = false

    private var recyclerView: RecyclerView? = null

    // Collection ids of the dynamic rows to refresh (-1: Continue Watching, -2: My List)
    private val rowsToUpdate: List<Long> = listOf(-1L, MyListManager.MY_LIST_COLLECTION_FAKE_ID)

    // Item count
    override var totalItems: Int = 0
    /**
     * This is true if any row is featured, but getItemViewType gives FEATURED only to the first
     * row position.
     */
    private val hasFeaturedRow: Boolean get() = items.count { it.collection.isFeatured } > 0

    // Refresh Items
    internal var isRefreshing: Boolean = false
    internal var removed: Int = 0

    // System Prompts (Notifications, App Updates, ...) header
    internal var showNotificationHolder: Boolean = false
    /**
     * This value is 0 or 1 and is set only by updateHeaderCount. Row index plus headerCellCount
     * gives the adapter position.
     */
    internal var headerCellCount: Int = 0

    /**
     * CELL holders share this pool, and at most 15 views (tablet) or 10 views of view type CELL
     * are kept in it.
     */
    private val sharedViewPool = RecyclerView.RecycledViewPool().also {
        it.setMaxRecycledViews(CELL, if (Device.type == Device.Type.TABLET) 15 else 10)
    }

    private var compositeDisposable: CompositeDisposable? = null

    init {
        // The listener fires on each loading-state change. It refreshes the header once loading is
        // over and then tells onItemsAvailable on the UI handler.
        setOnLoadingStateChangedListener { state ->
            if (state !is State.Loading) updateNotificationRow()
            VHXApplication.uiHandler.post { onItemsAvailable?.invoke() }
        }
    }

    sealed class BrowseItemSelectedResult {
        class Selected(val view: View, val rowIndex: Int, val itemIndex: Int, val enterFullScreen: Boolean = false) : BrowseItemSelectedResult()
        object NetworkError : BrowseItemSelectedResult()
    }

    var onBrowseItemSelectedListener: ((BrowseItemSelectedResult) -> Unit)? = null
    var onItemsAvailable: (() -> Unit)? = null

    private fun isLoading() = state is State.Loading

    /**
     * Page results whose slug is in this list are dropped. My List is always in it, so a My List
     * row can only enter through updateDynamicRow.
     */
    private fun getHiddenElementsSlug(): List<String> = mutableListOf<String>().apply {
        add(VHXApplication.getString(R.string.my_list_slug))
        if (Branded.hideSeries) add(VHXApplication.getString(R.string.browse_series_slug))
        if (Branded.hideMovies) add(VHXApplication.getString(R.string.browse_movies_slug))
        if (!VHXApplication.preferences.showContinueWatching) add(VHXApplication.getString(R.string.resume_slug))
    }

    interface OnActionListener {
        fun onTitleClick(view: View, rowPosition: Int)
        fun onItemClick(view: View, rowPosition: Int, itemPosition: Int, enterFullScreen: Boolean = false)
        fun onError()
    }

    /**
     * This turns clicks inside rows into results for onBrowseItemSelectedListener. A title click
     * is reported with itemIndex -1.
     */
    private val actionListener = object : OnActionListener {
        override fun onTitleClick(view: View, rowPosition: Int) {
            onBrowseItemSelectedListener?.invoke(BrowseItemSelectedResult.Selected(view, rowPosition, -1, false))
        }

        override fun onItemClick(view: View, rowPosition: Int, itemPosition: Int, enterFullScreen: Boolean) {
            onBrowseItemSelectedListener?.invoke(BrowseItemSelectedResult.Selected(view, rowPosition, itemPosition, enterFullScreen))
        }

        override fun onError() {
            onBrowseItemSelectedListener?.invoke(BrowseItemSelectedResult.NetworkError)
        }
    }

    /**
     * Apart from NOTIFICATION, the view type is a layout id that is inflated directly, and only
     * CELL holders get the shared pool.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType != NOTIFICATION) BrowseRowHolder(parent.inflate(viewType), actionListener).also {
            if (viewType == CELL) it.setRecycledViewPool(sharedViewPool)
        } else NotificationViewHolder.Builder(parent).build()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The header is not a row. With the header shown, position 1 maps to row 0.
        val rowPosition = position - headerCellCount
        val viewType = getItemViewType(position)
        when (viewType) {
            CELL, FEATURED -> (holder as BrowseRowHolder).bind(
                items[rowPosition],
                rowPosition,
                viewType == FEATURED
            )
            NOTIFICATION -> {
                // The first pending prompt is chosen, in the order update, review, push; if none
                // is pending, the holder is left unbound. Passing updateNotificationRow lets the
                // session re-check the header when it ends.
                val startSession: (NotificationViewHolder, () -> Unit) -> Unit = when {
                    UpdateAppVersionManager.shouldStartSession -> UpdateAppVersionManager::startSession
                    AppReviewManager.shouldStartSession -> AppReviewManager::startSession
                    EnablePushNotificationsManager.shouldStartSession -> EnablePushNotificationsManager::startSession
                    else -> return
                }
                startSession(holder as NotificationViewHolder, ::updateNotificationRow)
            }
        }
    }

    /**
     * With the header shown, 5 rows and a page loading, the count is 1 + 5 + 1 = 7.
     */
    override fun getItemCount(): Int = headerCellCount + items.size + if (isLoading()) 1 else 0

    /**
     * The checks run in order: the header at 0 wins, then featured at the first row position, then
     * loading at the last position. With a header and a featured row, position 0 is NOTIFICATION
     * and position 1 is FEATURED.
     */
    override fun getItemViewType(position: Int): Int = when {
        position == 0 && showNotificationHolder -> NOTIFICATION
        position - headerCellCount == 0 && hasFeaturedRow -> FEATURED
        position == itemCount - 1 && isLoading() -> LOADING
        else -> CELL
    }

    // Pagination
    override fun executePageRequest(pageRequest: PageRequest<BrowseRowAdapter>) {
        if (compositeDisposable == null) compositeDisposable = CompositeDisposable()
        compositeDisposable?.add(
            productApiClient.items(pageRequest.page)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ items ->
                    debugLog("[SUCCESS] Items [${items.page}] size: ${items.items?.size}")
                    // Hidden slugs are dropped first, then items without a collection. A null item
                    // list gives an empty page.
                    val filteredItems = items.items?.filterNot { getHiddenElementsSlug().contains(it.slug) }?.mapNotNull { it.collection }.orEmpty()
                    debugLog("[SUCCESS] Collections found: ${filteredItems.size}")
                    val adapterList = filteredItems.map { BrowseRowAdapter(product, it, actionListener) }
                    pageRequest.success(adapterList)

                }, {
                    debugLog("[ERROR] ${it.message}")
                    pageRequest.failed()
                })
        )
    }

    override fun onRequestTimeout(pageRequest: PageRequest<BrowseRowAdapter>) {
        onBrowseItemSelectedListener?.invoke(BrowseItemSelectedResult.NetworkError)
    }

    // > notify page range (mapping inserted items to real adapter)
    override fun notifyPageUpdate(page: Int, startIndex: Int, size: Int) {
        // Page indexes count rows only; with the header shown, startIndex 0 becomes position 1.
        val startPosition = startIndex.mapToRealPosition()
        notifyItemRangeChanged(startPosition, size)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // The reference is kept for the layout-manager checks in
        // restoreScrollPositionAfterNotificationAdded and refreshIfListDidNotLoad.
        this.recyclerView = recyclerView
        super.onAttachedToRecyclerView(recyclerView)
    }

    private fun updateHeaderCount() {
        // The header is shown only when a prompt is pending, browse has loaded and at least one
        // row exists.
        showNotificationHolder = (
                UpdateAppVersionManager.shouldStartSession ||
                        AppReviewManager.shouldStartSession ||
                        EnablePushNotificationsManager.shouldStartSession
                ) && browseHasLoaded && items.isNotEmpty()

        headerCellCount = if (showNotificationHolder) 1 else 0
    }

    private fun Int.mapToRealPosition(): Int = this + headerCellCount

    // > "update collection" callback
    private fun dynamicUpdateCallback(collection: Collection?, items: List<Item>?) {
        // A response without a collection still counts toward finishing the refresh.
        if (collection != null)
            updateDynamicRow(collection, items)
        else
            finishUpdatingDynamicRows()
    }

    private fun updateDynamicRow(collection: Collection, items: List<Item>?) {
        // Continue Watching (-1) goes below the featured row, other dynamic rows right after Continue Watching
        val rowPosition: Int = if (collection.id != -1L) {
            val rowIndex = this.items.indexOfFirst { it.collection.id == -1L }
            if (rowIndex >= 0) rowIndex + 1 else if (hasFeaturedRow) 1 else 0
        } else {
            if (hasFeaturedRow) 1 else 0
        }

        val adapter = findCellAdapterForCollectionWithId(collection.id)
        // An existing row keeps its adapter and only swaps its items.
        val updateRunnable = Runnable {
            adapter?.items = items
            adapter?.notifyDataSetChanged()
            finishUpdatingDynamicRows()
        }

        when {
            items?.isNotEmpty() == true -> {
                if (adapter != null)
                    VHXApplication.uiHandler.post(updateRunnable)
                else {
                    // If there are no rows, the new row goes at index 0 whatever rowPosition says.
                    val index = when {
                        this.items.size > 0 -> rowPosition
                        else -> 0
                    }
                    val newAdapter = BrowseRowAdapter(product, collection, actionListener).apply {
                        this.items = items
                    }

                    // The insert is posted, and the adapter position adds the header offset.
                    // Marking every position changed makes each holder rebind with its new row
                    // index.
                    val insertRunnable = Runnable {
                        this@BrowseAdapter.items.add(index, newAdapter)
                        notifyItemInserted(index + headerCellCount)
                        notifyItemRangeChanged(0, itemCount)
                    }
                    VHXApplication.uiHandler.post(insertRunnable)
                    // The response is counted now, so finishUpdatingDynamicRows reads the list
                    // before the posted insert has run.
                    finishUpdatingDynamicRows()
                }
            }

            // A non-empty result was handled above. A non-null but empty result for an existing
            // row removes that row, while a null result or a missing row only counts the response.
            items != null && adapter != null -> {
                val deleteRunnable = Runnable {
                    // The index is looked up when the runnable runs, because earlier posted
                    // changes may have moved the row.
                    val itemRemovedAt = this.items.indexOf(adapter)
                    this.items.removeAt(itemRemovedAt)

                    notifyItemRemoved(itemRemovedAt + headerCellCount)
                    notifyItemRangeChanged(0, itemCount)
                }
                VHXApplication.uiHandler.post(deleteRunnable)
                finishUpdatingDynamicRows()
            }
            else -> finishUpdatingDynamicRows()
        }
    }

    private fun finishUpdatingDynamicRows() {
        // wait until all dynamic rows have been updated
        updatedRowsCount++
        if (updatedRowsCount < rowsToUpdate.size) return

        // Check Continue Watching and My List rows, always "watching" goes on top.
        val continueWatchingAdapter: BrowseRowAdapter? = findCellAdapterForCollectionWithId(-1L)
        val myListAdapter: BrowseRowAdapter? = findCellAdapterForCollectionWithId(MyListManager.MY_LIST_COLLECTION_FAKE_ID)

        val continueWatchingIndex = items.indexOf(continueWatchingAdapter)
        val myListIndex = items.indexOf(myListAdapter)
        // The swap happens only when both rows exist and Continue Watching sits lower. For
        // example, Continue Watching at 3 and My List at 2 are swapped.
        if (continueWatchingAdapter != null
            && myListAdapter != null
            && continueWatchingIndex >= 0
            && myListIndex >= 0
            && continueWatchingIndex > myListIndex) {

            val swapRunnable = Runnable {
                this.items[myListIndex] = continueWatchingAdapter
                this.items[continueWatchingIndex] = myListAdapter
                notifyDataSetChanged()
            }
            VHXApplication.uiHandler.post(swapRunnable)
        }

        // all dynamic rows updated. Reset variables
        updatingDynamicRows = false
    }

    /**
     * This returns the first row whose collection id matches, or null.
     */
    private fun findCellAdapterForCollectionWithId(id: Long): BrowseRowAdapter? =
       items.find { it.collection.id == id }

    fun notifyConfigurationChanged() {
        // The featured row is at the first row position, which is position 1 when the header is
        // shown and 0 otherwise.
        if (!hasFeaturedRow || items.size <= 0) return

        val updateRunnable = Runnable {
            notifyItemChanged(if (showNotificationHolder) 1 else 0)
        }
        VHXApplication.uiHandler.post(updateRunnable)
    }

    fun updateDynamicRows() {
        updateNotificationRow()
        // The header is refreshed even when the row refresh is skipped.
        if (isLoading() || updatingDynamicRows) return

        updatedRowsCount = 0
        updatingDynamicRows = true
        if (compositeDisposable == null) compositeDisposable = CompositeDisposable()

        // Each id gets one request. The else branch returns from updateDynamicRows entirely, and
        // it is reached only for ids other than the two listed.
        rowsToUpdate.forEach {
            val request = when (it) {
                -1L -> productApiClient.resumeManager.refreshContinueWatching()
                MyListManager.MY_LIST_COLLECTION_FAKE_ID -> productApiClient.myListManager.refreshMyList()
                else -> return
            }

            compositeDisposable?.add(
            request.observeOn(AndroidSchedulers.mainThread())
                .subscribe({ collectionWithItems ->
                    dynamicUpdateCallback(collectionWithItems.collection, collectionWithItems.items.items)
                }, {
                    // An error clears the flag without counting the response, so the next call
                    // starts over from zero.
                    updatingDynamicRows = false
                    debugLog("${it.message}")
                })
            )
        }
    }

    // Newly available notification prompts are shown after a short delay
    internal fun updateNotificationRow() {
        // The header state before and after updateHeaderCount decides whether position 0 is
        // inserted, rebound or removed.
        VHXApplication.uiHandler.postDelayed({
            // The header is inserted here; once shown, it is removed when no prompt is left, or
            // rebound to show the next one.
            if (!showNotificationHolder) {
                updateHeaderCount()
                if (showNotificationHolder) {
                    AnalyticsClient.sendEvent(AnalyticsClient.Event.NOTIFICATION_PROMPT_TRIGGERED)
                    notifyItemInserted(0)
                    restoreScrollPositionAfterNotificationAdded()
                }
            } else {
                updateHeaderCount()
                if (showNotificationHolder) notifyItemChanged(0) else notifyItemRemoved(0)
            }
        }, delayToShowPrompt)
    }

    private fun restoreScrollPositionAfterNotificationAdded() {
        // If the notification row is added when the user is at the top of the page, scroll to maintain relative scroll position
        val recyclerViewLayoutManager = recyclerView?.layoutManager as? LinearLayoutManager
        // If the list was at the top, scrolling to 0 brings the newly inserted header into view.
        if (recyclerViewLayoutManager?.findFirstVisibleItemPosition() == 0) {
            recyclerViewLayoutManager.scrollToPosition(0)
        }
    }

    fun refreshItems() {
        // isRefreshing is true only when rows were already shown.
        isRefreshing = items.isNotEmpty()
        updateHeaderCount()
        removed = 0
        // After 3000 ms, the list is rebound if no row is fully visible.
        VHXApplication.uiHandler.postDelayed( { refreshIfListDidNotLoad() }, 3000)
        VHXApplication.uiHandler.post {
            // The reset is posted to the UI handler, so it runs after this method returns.
            super.reset()
        }
    }

    fun resume() {
        // Only the first feature-layout row has its update tasks started; pause stops the same
        // row.
        val carousel = items.firstOrNull { it.useFeatureLayout }
        carousel?.startUpdateTasks()
    }

    fun pause() {
        val carousel = items.firstOrNull { it.useFeatureLayout }
        carousel?.stopUpdateTasks()
    }

    fun dispose() {
        // clear disposes pending requests but leaves the container usable for later add calls.
        compositeDisposable?.clear()
        // A dynamic rows refresh cut off here never reports back, so the next one may start.
        updatingDynamicRows = false
    }

    /**
     * The position is a row index, not an adapter position, and the result is null when it is out
     * of range.
     */
    fun getItemAt(position: Int): BrowseRowAdapter? = items.getOrNull(position)

    fun refreshIfListDidNotLoad() {
        val layoutManager = recyclerView?.layoutManager as? LinearLayoutManager
        // NO_POSITION means no row is fully visible, so every holder is rebound.
        if (layoutManager?.findFirstCompletelyVisibleItemPosition() == RecyclerView.NO_POSITION) {
            VHXApplication.uiHandler.post {
                notifyDataSetChanged()
            }
        }
    }
}
