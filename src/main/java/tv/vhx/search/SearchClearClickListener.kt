/*
 * Resets the search screen on a tap of the clear control: it empties the saved and displayed
 * query, drops focus, shows the tab bar and returns to the suggestion list.
 */
package tv.vhx.search

import android.support.v7.widget.SearchView
import android.view.View

import java.util.concurrent.TimeUnit

class SearchClearClickListener(private val clickedView: View, private val searchView: SearchView, private val fragment: SearchFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        clickedView.isEnabled = false
        // Disabling the view for one second ignores repeated taps until the delayed post turns it
        // back on.
        clickedView.postDelayed({ clickedView.isEnabled = true }, TimeUnit.SECONDS.toMillis(1)) // 1 sec

        view.let { fragment.homeActivity?.showTabBar() }
        fragment.lastQuery = ""
        searchView.setQuery(fragment.lastQuery, false)
        searchView.clearFocus()
        fragment.showSuggestionLayout()
    }
}
