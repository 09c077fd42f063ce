/*
 * Handles search box submissions: a non-null query starts a search and shows the tab bar, then
 * missing tabs are shown and the keyboard hidden.
 */
package tv.vhx.search

import android.support.v7.widget.SearchView
import android.view.View

class SearchQueryListener(private val fragment: SearchFragment) : SearchView.OnQueryTextListener {

    override fun onQueryTextSubmit(query: String?): Boolean = query?.let {
        fragment.search(it)
        fragment.homeActivity?.showTabBar()
    }.let {
        if (!fragment.product.isPackage && (fragment.tabLayout == null || fragment.tabLayout?.visibility != View.VISIBLE)) {
            fragment.showTabs(ShowTabsOnSubmit(this))
        }
        fragment.hideKeyboard()
        true
    }

    /**
     * Returning false leaves text changes to the SearchView's default handling.
     */
    override fun onQueryTextChange(newText: String?): Boolean = false

}
