/*
 * Lists search result items or, when there are none and the stage is not EMPTY, a single message
 * row. Calling setData replaces the list and moves the stage to RESULTS. Setting the stage by
 * itself also redraws, so the SEARCHING text or the no-results text can show with no items. Item
 * taps reach onSearchItemSelectedListener, which is handed to each holder as it binds.
 */
package tv.vhx.search

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import tv.vhx.R
import tv.vhx.api.models.item.Item
import tv.vhx.extension.inflate

/**
 * Results of one search tab (videos or collections). Without results it shows one message row
 * telling the stage.
 */
class SearchAdapter : RecyclerView.Adapter<SearchHolder>() {

    enum class Stage { EMPTY, SEARCHING, RESULTS }

    sealed class SearchItemSelectedResult {
        class Selected(val view: View, val item: Item) : SearchItemSelectedResult()
        object NetworkError : SearchItemSelectedResult()
    }

    private val items = mutableListOf<Item>()

    var onSearchItemSelectedListener: ((SearchItemSelectedResult) -> Unit)? = null

    var stage: Stage = Stage.EMPTY
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    fun setData(items: List<Item>) {
        this.items.clear()
        this.items.addAll(items)
        // The stage setter calls notifyDataSetChanged, so no separate notify is needed after
        // replacing the items.
        stage = Stage.RESULTS
    }

    /**
     * With EMPTY and no items the count is 0, so nothing shows. With RESULTS and no items, one row
     * shows the no-results text. Any non-empty list always shows its items, whatever the stage.
     */
    private fun showsMessage() = items.isEmpty() && stage != Stage.EMPTY

    override fun getItemCount(): Int = if (showsMessage()) 1 else items.size

    /**
     * The layout id doubles as the view type, so onCreateViewHolder can inflate it directly.
     */
    override fun getItemViewType(position: Int): Int =
        if (showsMessage()) R.layout.search_message_item else R.layout.search_item

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = SearchHolder(parent.inflate(viewType))

    override fun onBindViewHolder(holder: SearchHolder, position: Int) {
        if (showsMessage()) {
            holder.bindMessage(if (stage == Stage.SEARCHING) R.string.search_searching else R.string.search_no_results)
        } else {
            // The listener is copied into the holder at bind time, so a listener set later reaches
            // a holder only after that holder is bound again.
            holder.onSearchItemSelectedListener = onSearchItemSelectedListener
            holder.bindItem(items[position])
        }
    }
}
