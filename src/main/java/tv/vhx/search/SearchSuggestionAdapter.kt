/*
 * Shows a list of strings, one per row, and reports taps to a single listener. A row tap reports
 * OnRecentSelected, and the delete button reports OnRecentCleared. Reporting a clear does not
 * change the list: a row leaves only when remove is called. The add method can put an entry back
 * at a given index with an insert animation.
 */
package tv.vhx.search

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import tv.vhx.R

/**
 * The recent searches under the search box: a tap searches the entry again, its delete button
 * removes it.
 */
class SearchSuggestionAdapter(private val context: Context) : RecyclerView.Adapter<SearchSuggestionAdapter.SuggestionHolder>() {

    sealed class SuggestionSelectedResult {
        class OnRecentSelected(val text: String) : SuggestionSelectedResult()
        class OnRecentCleared(val text: String, val position: Int) : SuggestionSelectedResult()
    }

    class SuggestionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val text: TextView = itemView.findViewById(R.id.search_suggestion_text)
        val clear: View = itemView.findViewById(R.id.search_suggestion_clear)
    }

    private val items = mutableListOf<String>()
    /**
     * Null until setListener is called; taps before that do nothing.
     */
    private var listener: ((SuggestionSelectedResult) -> Unit)? = null

    fun setListener(listener: (SuggestionSelectedResult) -> Unit) {
        this.listener = listener
    }

    fun setData(items: List<String>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * The position must be within 0..size, or items.add throws.
     */
    fun add(text: String, position: Int) {
        items.add(position, text)
        notifyItemInserted(position)
    }

    fun remove(position: Int) {
        // Out-of-range positions, such as -1 or size, return without change or notification.
        if (position !in items.indices) return
        items.removeAt(position)
        notifyItemRemoved(position)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SuggestionHolder(LayoutInflater.from(context).inflate(R.layout.search_suggestion_item, parent, false))

    override fun onBindViewHolder(holder: SuggestionHolder, position: Int) {
        val text = items[position]
        holder.text.text = text
        // The row tap reports the text captured when the row was bound.
        holder.itemView.setOnClickListener { listener?.invoke(SuggestionSelectedResult.OnRecentSelected(text)) }
        holder.clear.setOnClickListener {
            // The holder's current adapter position is used rather than the bound one, because
            // inserts and removals above shift rows without rebinding. For example, a row bound at
            // 3 is at 2 after entry 0 is removed, and items[2] is its text. NO_POSITION, seen
            // while the row is being removed, is skipped.
            val current = holder.adapterPosition
            if (current != RecyclerView.NO_POSITION) {
                listener?.invoke(SuggestionSelectedResult.OnRecentCleared(items[current], current))
            }
        }
    }
}
