/*
 * Wraps another RecyclerView adapter and makes its list look endless by reporting a much larger
 * item count. Each virtual position is mapped back to a real index by modulo, and binding and view
 * types go to the wrapped adapter. While attached, it watches the wrapped adapter for full data
 * changes, resizes itself and scrolls back to the same real item.
 */
package tv.vhx.util.adapters

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

class InfiniteAdapter<T : RecyclerView.ViewHolder>(private val recyclerViewAdapter: RecyclerView.Adapter<T>) : RecyclerView.Adapter<T>() {

    private var attachedRecyclerView: RecyclerView? = null
    private var firstPivot: Int = 0
    private var currentSize: Int = 0
    /**
     * Item count of the wrapped adapter at the last resize; it is the modulus for every position
     * mapping.
     */
    private var currentItemCount: Int = recyclerViewAdapter.itemCount

    init {
        calculateInfiniteSize()
    }

    private val adapterDataObserver: RecyclerView.AdapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            // The offset is read before the reset, because the reset can change the item count
            // that the modulo uses.
            val offset = getPosition()
            resetInfiniteAdapter()
            notifyDataSetChanged()
            // Keep the same real item in view after the data has been reset.
            attachedRecyclerView?.scrollToPosition(firstPivot + offset)
        }
    }

    private fun resetInfiniteAdapter() {
        synchronized(currentItemCount) {
            currentItemCount = recyclerViewAdapter.itemCount
            calculateInfiniteSize()
        }
    }


    private fun calculateInfiniteSize() {
        // A single item or an empty list is shown as is, with no repetition.
        val isInfiniteEnabled = currentItemCount > 1
        if (isInfiniteEnabled) {
            // For example, 3 items give 6561 virtual rows with the pivot at 2187, and 2187 % 3 is
            // 0, so the pivot shows the first real item.
            currentSize = currentItemCount * 2187
            firstPivot = currentItemCount * 729
        } else if (!isInfiniteEnabled) {
            currentSize = currentItemCount
            firstPivot = 0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): T {
        return recyclerViewAdapter.onCreateViewHolder(parent, viewType)
    }

    override fun getItemCount(): Int = currentSize

    override fun onBindViewHolder(holder: T, position: Int) {
        recyclerViewAdapter.onBindViewHolder(holder, calculateRealPosition(position))
    }

    /**
     * For example, position 10 with 3 items maps to real index 1; with 0 items the count is 0, so
     * nothing is bound.
     */
    private fun calculateRealPosition(position: Int): Int = position % currentItemCount

    /**
     * Real index of the first visible row, or 0 when not attached, not using a
     * LinearLayoutManager or showing no row (as with no items).
     */
    fun getPosition(): Int =
            attachedRecyclerView?.layoutManager.let {
                val layoutManager = (it as? LinearLayoutManager)
                if (layoutManager != null && layoutManager.findFirstVisibleItemPosition() != RecyclerView.NO_POSITION) {
                    calculateRealPosition(layoutManager.findFirstVisibleItemPosition())
                } else {
                    0
                }
            }

    override fun getItemViewType(position: Int) = recyclerViewAdapter.getItemViewType(calculateRealPosition(position))

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        attachedRecyclerView = recyclerView
        // The observer is registered only while attached and is removed again on detach.
        recyclerViewAdapter.registerAdapterDataObserver(adapterDataObserver)
        super.onAttachedToRecyclerView(recyclerView)
        recyclerViewAdapter.onAttachedToRecyclerView(recyclerView)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        recyclerViewAdapter.unregisterAdapterDataObserver(adapterDataObserver)
        recyclerViewAdapter.onDetachedFromRecyclerView(recyclerView)
        super.onDetachedFromRecyclerView(recyclerView)
        attachedRecyclerView = null
    }
}
