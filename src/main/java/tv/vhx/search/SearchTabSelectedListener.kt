/*
 * Keeps the search pager in step with the tab strip: selecting a tab shows the tab bar and moves
 * the fragment's pager to that tab's position.
 */
package tv.vhx.search

import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager

class SearchTabSelectedListener(pager: ViewPager, private val fragment: SearchFragment) : TabLayout.ViewPagerOnTabSelectedListener(pager) {

    override fun onTabSelected(tab: TabLayout.Tab?) {
        fragment.homeActivity?.showTabBar()
        tab?.let { fragment.searchViewPager?.currentItem = it.position }
    }

}
