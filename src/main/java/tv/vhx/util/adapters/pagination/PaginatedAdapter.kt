package tv.vhx.util.adapters.pagination

import android.os.Handler
import android.os.Looper
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

/**
 * An adapter that loads its items a page at a time: the first page when it is attached to a
 * RecyclerView, the next one when the list is scrolled near its end, until a page comes back
 * empty or [totalItems] (when known, > 0) are loaded. Subclasses fetch a page in
 * [executePageRequest] and answer through [PageRequest.success] or [PageRequest.failed].
 */
abstract class PaginatedAdapter<X, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    sealed class State {
        object Idle : State()
        object Loading : State()
        object Failed : State()
        object Finished : State()
    }

    /** One page asked for; only the first answer counts, and none after a timeout or reset. */
    class PageRequest<X> internal constructor(val page: Int, private val onAnswer: (PageRequest<X>, List<X>?) -> Unit) {
        internal var answered = false

        fun success(items: List<X>) = answer(items)

        fun failed() = answer(null)

        private fun answer(items: List<X>?) {
            if (answered) return
            answered = true
            onAnswer(this, items)
        }
    }

    val items: MutableList<X> = mutableListOf()

    /** The server's item count; 0 or less while unknown. */
    abstract var totalItems: Int

    var state: State = State.Idle
        private set(value) {
            field = value
            stateListener?.invoke(value)
        }

    private var nextPage = 1
    private var currentRequest: PageRequest<X>? = null
    private var recyclerView: RecyclerView? = null
    private var stateListener: ((State) -> Unit)? = null
    private val itemsUpdatedListeners = mutableListOf<() -> Unit>()
    private val handler = Handler(Looper.getMainLooper())

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val last = (recyclerView.layoutManager as? LinearLayoutManager)?.findLastVisibleItemPosition() ?: return
            if (last >= itemCount - PREFETCH_DISTANCE) handler.post { loadNextPage() }
        }
    }

    abstract fun executePageRequest(pageRequest: PageRequest<X>)

    /** Called when a page request got no answer in time. */
    open fun onRequestTimeout(pageRequest: PageRequest<X>) {}

    /** Called when a page's [size] items were added to [items] at [startIndex]. */
    open fun notifyPageUpdate(page: Int, startIndex: Int, size: Int) {
        notifyItemRangeInserted(startIndex, size)
    }

    fun setOnLoadingStateChangedListener(listener: (State) -> Unit) {
        stateListener = listener
    }

    fun addOnItemsUpdatedListener(listener: () -> Unit) {
        itemsUpdatedListeners.add(listener)
    }

    /** Drops the items and loads again from the first page. */
    open fun reset() {
        currentRequest?.answered = true
        currentRequest = null
        items.clear()
        nextPage = 1
        state = State.Idle
        notifyDataSetChanged()
        loadNextPage()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        recyclerView.addOnScrollListener(scrollListener)
        if (items.isEmpty() && state == State.Idle) loadNextPage()
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        recyclerView.removeOnScrollListener(scrollListener)
        this.recyclerView = null
    }

    private fun loadNextPage() {
        if (state == State.Loading || state == State.Finished) return
        val request = PageRequest<X>(nextPage) { request, pageItems -> onPageAnswered(request, pageItems) }
        currentRequest = request
        state = State.Loading
        notifyDataSetChanged()
        handler.postDelayed({
            if (!request.answered) {
                request.answered = true
                if (currentRequest === request) {
                    currentRequest = null
                    state = State.Failed
                    notifyDataSetChanged()
                }
                onRequestTimeout(request)
            }
        }, REQUEST_TIMEOUT_MS)
        executePageRequest(request)
    }

    private fun onPageAnswered(request: PageRequest<X>, pageItems: List<X>?) {
        if (currentRequest !== request) return
        currentRequest = null
        if (pageItems == null) {
            state = State.Failed
            notifyDataSetChanged()
            return
        }
        val startIndex = items.size
        items.addAll(pageItems)
        nextPage = request.page + 1
        val finished = pageItems.isEmpty() || (totalItems > 0 && items.size >= totalItems)
        itemsUpdatedListeners.forEach { it() }
        notifyPageUpdate(request.page, startIndex, pageItems.size)
        state = if (finished) State.Finished else State.Idle
        notifyDataSetChanged()
    }

    companion object {
        const val REQUEST_TIMEOUT_MS = 30_000L
        private const val PREFETCH_DISTANCE = 3
    }
}
