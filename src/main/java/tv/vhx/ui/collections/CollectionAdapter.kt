/*
 * Supplies a RecyclerView with the rows of a collection screen and fills in the hooks of the
 * sorted paginated base adapter. executePageRequest loads a page through the collection API client
 * and reports success or failure back to the page request. Every item row is offset by
 * headerCount, so an item's index is its position minus headerCount. Listeners set by the host
 * receive item selections, detail-view actions and timeouts as CollectionActionType values.
 * Subscriptions are held in a CompositeDisposable, which is cleared together with the detail view
 * when the adapter is detached from its RecyclerView.
 */
package tv.vhx.ui.collections

import android.content.Context
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import tv.vhx.R
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.Product
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.item.Item
import tv.vhx.collection.VHXListItemHolder
import tv.vhx.extension.addToContainer
import tv.vhx.extension.debugLog
import tv.vhx.extension.inflate
import tv.vhx.util.Device
import tv.vhx.util.adapters.pagination.PaginatedAdapter
import tv.vhx.util.adapters.pagination.VHXSortedPaginatedAdapter

/**
 * The rows of a collection screen: for a custom (non category) collection the header
 * (CollectionDetailView) and the title row with the sort button come first, then the collection's
 * items page by page, then a loading row while a page loads.
 */
class CollectionAdapter(
    product: Product,
    private val collection: Collection,
    private val isCategory: Boolean
) : VHXSortedPaginatedAdapter<Item, RecyclerView.ViewHolder>() {

    /**
     * DETAIL and HEADER are small constants for the two views built in code. The cell and loading
     * types are layout ids, so onCreateViewHolder can inflate the view type itself.
     */
    companion object {
        private const val DETAIL = 1
        private const val HEADER = 2
        private val CELL = R.layout.phone_collection_item_layout
        private val CELL_TABLET = R.layout.tablet_collection_item_layout
        private val LOADING = R.layout.cell_loading
    }

    private class PlainHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * The client is bound to this product and collection once, and every page request goes through
     * it.
     */
    private val collectionApiClient = VimeoOTTApiClient.product(product).collection(collection)
    private val disposables = CompositeDisposable()
    /**
     * Kept from onCreateViewHolder so that refreshCollectionInfoResumeLayout and detaching can
     * reach the header view. It stays null for categories, which have no detail row, and until
     * that row is created.
     */
    private var detailView: CollectionDetailView? = null
    private var onFetchItemsSuccess: (() -> Unit)? = null
    private var onCollectionActionListener: ((CollectionActionType) -> Unit)? = null

    /**
     * Stays -1 until the first page answers, then holds the total that page reported.
     */
    override var totalItems: Int = -1

    /**
     * Custom collections put two rows, the detail row and the title row, above the items, while
     * categories put none. For example, in a custom collection item 0 sits at position 2.
     */
    private val headerCount: Int get() = if (isCategory) 0 else 2
    /**
     * While a page loads, one loading row follows the items.
     */
    private val loading: Boolean get() = state is PaginatedAdapter.State.Loading

    fun setOnFetchItemsSuccess(listener: () -> Unit) {
        onFetchItemsSuccess = listener
    }

    fun setOnCollectionActionListener(listener: (CollectionActionType) -> Unit) {
        onCollectionActionListener = listener
    }

    fun refreshCollectionInfoResumeLayout() {
        detailView?.refresh()
    }

    /**
     * A null context shows no dialog. The current sortIndex is preselected, and picking an option
     * re-sorts through sortBy and closes the dialog.
     */
    fun showSortDialog(context: Context?) {
        context ?: return
        AlertDialog.Builder(context)
            .setTitle(R.string.collection_sort)
            .setSingleChoiceItems(R.array.collection_sort_options, sortIndex) { dialog, which ->
                sortBy(which)
                dialog.dismiss()
            }
            .show()
    }

    /**
     * For example, a custom collection with 10 items that is loading has 2 + 10 + 1 = 13 rows.
     */
    override fun getItemCount(): Int = headerCount + items.size + if (loading) 1 else 0

    /**
     * When there are header rows, position 0 is the detail row and position 1 the title row. With
     * 10 items and headers, positions 2 to 11 are cells and position 12 is the loading row.
     * Tablets get the tablet cell layout.
     */
    override fun getItemViewType(position: Int): Int = when {
        position < headerCount -> if (position == 0) DETAIL else HEADER
        position - headerCount < items.size -> if (Device.type == Device.Type.TABLET) CELL_TABLET else CELL
        else -> LOADING
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        // Actions from the detail view are routed through onDetailAction, and the view is
        // remembered in detailView.
        DETAIL -> PlainHolder(CollectionDetailView(parent.context).also { view ->
            view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            view.onActionListener = { action -> onDetailAction(view, action) }
            detailView = view
        })
        HEADER -> PlainHolder(CollectionHeaderRow(parent.context).also {
            it.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        })
        // Any other type is a layout id that is inflated directly, and item cells get a
        // VHXListItemHolder.
        LOADING -> PlainHolder(parent.inflate(viewType))
        else -> VHXListItemHolder(parent.inflate(viewType))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        when {
            // The detail view is refreshed only when the bound collection differs, so rebinding
            // the same row does not refresh it again.
            view is CollectionDetailView -> if (view.collection != collection) {
                view.collection = collection
                view.refresh()
            }
            view is CollectionHeaderRow -> {
                view.title = collection.name
                view.onSortButtonAction = { showSortDialog(view.context) }
            }
            // getOrNull leaves a position outside the items unbound. The second bind argument is
            // true only for the last item.
            holder is VHXListItemHolder -> items.getOrNull(position - headerCount)?.let { item ->
                holder.bind(item, position - headerCount == items.size - 1)
                // The item's index is looked up when it is tapped, and the listener receives a
                // copy of the list made by toList.
                holder.setOnItemActionCallback { action ->
                    when (action) {
                        is VHXListItemHolder.ItemAction.Selected -> onCollectionActionListener?.invoke(
                            CollectionActionType.SelectedItem(holder.itemView, items.indexOf(action.item), items.toList()))
                    }
                }
            }
        }
    }

    /**
     * Starting to watch opens the detail view's watch list at index 0 in fullscreen, and the
     * trailer action passes the collection's trailerId.
     */
    private fun onDetailAction(view: View, action: CollectionDetailView.ActionType) {
        onCollectionActionListener?.invoke(when (action) {
            is CollectionDetailView.ActionType.StartWatching -> CollectionActionType.SelectedItem(view, 0, action.watchList, onFullscreen = true)
            is CollectionDetailView.ActionType.WatchTrailer -> CollectionActionType.WatchTrailer(collection.trailerId)
            is CollectionDetailView.ActionType.PermissionRequired -> CollectionActionType.PermissionRequired
        })
    }

    /**
     * totalItems is set and onFetchItemsSuccess runs before pageRequest.success hands over the
     * items, and all of this happens on the main thread.
     */
    override fun executePageRequest(pageRequest: PaginatedAdapter.PageRequest<Item>) {
        // The cached page (negative total) comes first; the network page is the one kept.
        collectionApiClient.items(pageRequest.page)
            .lastOrError()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onSuccess = { page ->
                    totalItems = page.total
                    onFetchItemsSuccess?.invoke()
                    pageRequest.success(page.items)
                },
                onError = {
                    debugLog("[ERROR] Collection ${collection.id} items: ${it.message}")
                    pageRequest.failed()
                })
            .addToContainer(disposables)
    }

    /**
     * A page that times out is reported to the host as a network error.
     */
    override fun onRequestTimeout(pageRequest: PaginatedAdapter.PageRequest<Item>) {
        onCollectionActionListener?.invoke(CollectionActionType.NetworkError)
    }

    /**
     * The page's startIndex and size are not mapped to rows; every row is redrawn.
     */
    override fun notifyPageUpdate(page: Int, startIndex: Int, size: Int) {
        notifyDataSetChanged()
    }

    /**
     * Clearing the container disposes pending page requests, and the detail view is disposed too.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        disposables.clear()
        detailView?.dispose()
    }
}
