/*
 * Provides two pages, each a RecyclerView inflated from search_page and wired to videoAdapter or
 * collectionAdapter by its position. Created pages are kept in pages so that updateBottomPadding
 * can reach pages already on screen. The value is also stored in bottomPadding for pages
 * instantiated later. A destroyed page is dropped from the array only if it is the one stored
 * there.
 */
package tv.vhx.search

import android.support.v4.view.PagerAdapter
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import tv.vhx.R
import tv.vhx.VHXApplication

/**
 * The two result pages of the search screen: videos (SearchFragment.VIDEOS_TAB) and collections
 * (SearchFragment.COLLECTIONS_TAB), each a list over its own SearchAdapter.
 */
class SearchPagerAdapter : PagerAdapter() {

    val videoAdapter = SearchAdapter()
    val collectionAdapter = SearchAdapter()

    /**
     * Indexed by pager position (0 or 1); an entry is null before its page is instantiated and
     * after it is destroyed.
     */
    private val pages = arrayOfNulls<RecyclerView>(2)
    private var bottomPadding = 0

    fun setOnSearchItemSelectedListener(listener: (SearchAdapter.SearchItemSelectedResult) -> Unit) {
        videoAdapter.onSearchItemSelectedListener = listener
        collectionAdapter.onSearchItemSelectedListener = listener
    }

    fun updateBottomPadding(bottom: Int) {
        bottomPadding = bottom
        // Only the bottom padding changes; the other three sides keep their current values.
        pages.forEach { it?.run { setPadding(paddingLeft, paddingTop, paddingRight, bottom) } }
    }

    /**
     * Any position other than VIDEOS_TAB maps to the collections adapter.
     */
    private fun adapterAt(position: Int) = if (position == SearchFragment.VIDEOS_TAB) videoAdapter else collectionAdapter

    override fun getCount(): Int = 2

    override fun getPageTitle(position: Int): CharSequence =
        VHXApplication.getString(if (position == SearchFragment.VIDEOS_TAB) R.string.search_videos else R.string.search_collections)

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = LayoutInflater.from(container.context).inflate(R.layout.search_page, container, false) as RecyclerView
        page.adapter = adapterAt(position)
        page.setPadding(page.paddingLeft, page.paddingTop, page.paddingRight, bottomPadding)
        pages[position] = page
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
        // The identity check keeps a newer page at the same position from being cleared when an
        // older page is destroyed afterwards.
        if (pages[position] == item) pages[position] = null
    }

    /**
     * The page view itself is the key object returned by instantiateItem.
     */
    override fun isViewFromObject(view: View, item: Any): Boolean = view == item
}
