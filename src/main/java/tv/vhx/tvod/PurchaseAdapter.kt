/*
 * Shows a purchase's videos in a paginated RecyclerView list. Row 0 is a purchase info header,
 * items follow from row 1, and a loading row trails them while the state is Loading. Pages come
 * from the purchase API, are handed back through the PageRequest, and redraw the whole list. Taps
 * on items and on the header's start button reach onPurchaseActionListener as PurchaseActionType
 * values.
 */
package tv.vhx.tvod

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

import tv.vhx.R
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.ItemListPage
import tv.vhx.api.models.item.Item
import tv.vhx.api.models.purchase.Purchase
import tv.vhx.api.models.video.Video
import tv.vhx.collection.VHXListItemHolder
import tv.vhx.extension.addToContainer
import tv.vhx.extension.asInt
import tv.vhx.extension.debugLog
import tv.vhx.extension.inflate
import tv.vhx.util.Device
import tv.vhx.util.adapters.pagination.PaginatedAdapter
import tv.vhx.util.adapters.pagination.VHXSortedPaginatedAdapter

class PurchaseAdapter(private val purchase: Purchase) : VHXSortedPaginatedAdapter<Item, RecyclerView.ViewHolder>() {

    /**
     * View types are the layout resource ids themselves, so onCreateViewHolder inflates the view
     * type directly.
     */
    companion object {
        private val CELL = R.layout.phone_collection_item_layout
        private val CELL_TABLET = R.layout.tablet_collection_item_layout
        private val INFO = R.layout.purchase_info_detail_view
        private val LOADING = R.layout.cell_loading
    }

    var onPurchaseActionListener : ((PurchaseActionType) -> Unit)? = null
    var onFetchItemsSuccess: (() -> Unit)? = null
    private val disposables = CompositeDisposable()
    /**
     * Turns the header's StartWatching into a SelectedItem at position 0, the first loaded item;
     * other actions from the header are ignored.
     */
    private val purchaseInfoActionListener: (View, Int, PurchaseActionType) -> Unit = { view: View, _: Int, action: PurchaseActionType ->
        when (action) {
            is PurchaseActionType.StartWatching -> onPurchaseActionListener?.invoke(PurchaseActionType.SelectedItem(view, 0, items))
            else -> {
            }
        }
    }

    private val loading: Boolean
        get() = state is PaginatedAdapter.State.Loading

    /**
     * Position of the loading row, or -1 when not loading. With no items it is 0, taking the
     * header's place; with 3 items it is 4, after header 0 and items 1 to 3.
     */
    private val loadingIndex: Int
        get() = if (loading) {
            if (items.isEmpty()) 0 else items.size + 1
        } else -1

    /**
     * Stays -1 until the first page reports its total.
     */
    override var totalItems: Int = -1

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Disposes pending page requests, so their results no longer reach this adapter.
        disposables.clear()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            CELL -> VHXListItemHolder(parent.inflate(viewType))
            CELL_TABLET -> VHXListItemHolder(parent.inflate(viewType))
            INFO -> PurchaseInfoViewHolder(parent.inflate(viewType), purchaseInfoActionListener)
            LOADING -> LoaderViewHolder(parent.inflate(viewType))
            else -> VHXListItemHolder(parent.inflate(viewType))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is VHXListItemHolder -> {
                // Subtracts the info row at position 0; the loading row, while it shows, comes after
                // the items. getOrNull skips positions that map outside items.
                val index = position - 1
                items.getOrNull(index)?.let { item ->
                    holder.bind(item, index == items.size - 1)
                    holder.itemView.tag = index
                    // Looks the item up again by equality when tapped, so the reported position is
                    // its first index in the current items, not the bound index.
                    holder.setOnItemActionCallback { action ->
                        when (action) {
                            is VHXListItemHolder.ItemAction.Selected -> onPurchaseActionListener?.invoke(PurchaseActionType.SelectedItem(holder.itemView, items.indexOf(action.item), items))
                        }
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // The header row is counted only when there are items: 3 items while loading give 4 + 1 =
        // 5 rows, and no items while loading give just the loading row.
        val extraItems = asInt(loadingIndex >= 0)
        val collectionInfo = if (items.isEmpty()) 0 else items.size + 1
        return collectionInfo + extraItems
    }

    override fun getItemViewType(position: Int) = when {
        // Checked before the header so that, with no items, position 0 shows the loading row.
        position == loadingIndex -> LOADING
        position == 0 -> INFO
        else -> {
            when (Device.type) {
                Device.Type.TABLET -> CELL_TABLET
                else -> CELL
            }
        }
    }

    override fun executePageRequest(pageRequest: PaginatedAdapter.PageRequest<Item>) {
        // A missing videos URL is sent as an empty string. A page with a positive total but no
        // items reaches neither success nor failed on the PageRequest.
        val videos = VimeoOTTApiClient.PurchaseApiClient.videos(purchase.id, purchase.getVideosUrl() ?: "", pageRequest.page)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onSuccess = { page: ItemListPage<Video> ->
                            totalItems = page.total
                            val items = if (page.total > 0 && page.items.isEmpty()) null else page.items

                            if (items != null) {
                                // Notify when no loading is required
                                if (page.total <= 0) onFetchItemsSuccess?.invoke()
                                pageRequest.success(items)
                                // The purchase's videos loaded so far, for PurchaseManager.isPurchaseVideo.
                                PurchaseManager.lastPurchaseVideosFetch = this@PurchaseAdapter.items.filterIsInstance<Video>()
                            }
                        },
                        onError = {
                            debugLog(this, it.message ?: "")
                            pageRequest.failed()
                        }
                )
        // Tracked so onDetachedFromRecyclerView can dispose it.
        videos.addToContainer(disposables)
    }

    override fun onRequestTimeout(pageRequest: PaginatedAdapter.PageRequest<Item>) {
        // Timed-out page requests are reported to the listener as NetworkError.
        onPurchaseActionListener?.invoke(PurchaseActionType.NetworkError)
    }

    override fun notifyPageUpdate(page: Int, startIndex: Int, size: Int) {
        // Refresh the whole list whenever a page arrives
        notifyDataSetChanged()
    }
}
