package tv.vhx.browse

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import tv.vhx.R
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.Product
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.item.Item
import tv.vhx.extension.debugLog
import tv.vhx.extension.inflate

/**
 * The cells of one browse row: the items of [collection], fetched the first time the row is bound
 * unless they were handed in (dynamic rows such as Continue Watching).
 */
class BrowseRowAdapter(
    private val product: Product,
    val collection: Collection,
    private val listener: BrowseAdapter.OnActionListener
) : RecyclerView.Adapter<BrowseItemHolder>() {

    var items: List<Item>? = null

    val useFeatureLayout: Boolean get() = collection.isFeatured

    private var rowPosition = -1
    private var loading: Disposable? = null
    private var recyclerView: RecyclerView? = null

    private val carouselTouchListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // A swipe by the user skips the next automatic advance.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) BrowseFeaturedRowTimerTask.invalidate()
        }
    }

    fun bindAdapterToRow(rowPosition: Int) {
        this.rowPosition = rowPosition
        if (items == null && loading == null) loadItems()
    }

    private fun loadItems() {
        loading = VimeoOTTApiClient.product(product).collection(collection).items()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ page ->
                // The cached page (if any) comes first, then the page from the network.
                items = page.items
                notifyDataSetChanged()
                if (useFeatureLayout) startUpdateTasks()
            }, {
                debugLog("[ERROR] Row ${collection.id}: ${it.message}")
                loading = null
                listener.onError()
            })
    }

    fun startUpdateTasks() {
        recyclerView?.let { if ((items?.size ?: 0) > 1) BrowseFeaturedRowTimerTask.create(it) }
    }

    fun stopUpdateTasks() {
        BrowseFeaturedRowTimerTask.destroy()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        if (useFeatureLayout) {
            recyclerView.addOnScrollListener(carouselTouchListener)
            startUpdateTasks()
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        recyclerView.removeOnScrollListener(carouselTouchListener)
        if (this.recyclerView == recyclerView) {
            if (useFeatureLayout) stopUpdateTasks()
            this.recyclerView = null
        }
    }

    override fun getItemCount(): Int = items?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BrowseItemHolder =
        BrowseItemHolder(parent.inflate(if (useFeatureLayout) R.layout.browse_featured_cell else R.layout.browse_cell), useFeatureLayout, listener)

    override fun onBindViewHolder(holder: BrowseItemHolder, position: Int) {
        holder.clear()
        holder.onActionListener = listener
        holder.bind(items?.getOrNull(position), rowPosition, collection.id == -1L)
    }
}

/**
 * A browse page lists its rows as collections: the row's collection is the element itself.
 */
internal val Collection.collection: Collection get() = this
