/*
 * Reacts to taps in the suggestion list: picking a recent search puts its text in the search box
 * and submits it, while clearing one deletes it from storage and removes its adapter row.
 */
package tv.vhx.search

import android.content.Context
import android.view.View

internal class SuggestionResultHandler(
        private val adapter: SearchSuggestionAdapter,
        private val fragment: SearchFragment,
        private val context: Context
) : (SearchSuggestionAdapter.SuggestionSelectedResult) -> Unit
{
    override fun invoke(result: SearchSuggestionAdapter.SuggestionSelectedResult) {
        when (result) {
            is SearchSuggestionAdapter.SuggestionSelectedResult.OnRecentSelected -> fragment.searchView?.setQuery(result.text, true)
            is SearchSuggestionAdapter.SuggestionSelectedResult.OnRecentCleared -> {
                RecentSearch.clearRecentSearch(context, result.text)
                adapter.remove(result.position)
                // When the last row is removed, the message layout is shown in place of the now
                // empty list.
                if (adapter.itemCount == 0) fragment.messageLayout?.visibility = View.VISIBLE
            }
        }
    }
}
