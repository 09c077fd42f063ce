package tv.vhx.home

import android.os.Bundle
import tv.vhx.lists.ListsFragment

internal class ListsBadgeListener(
        private val tabBar: HomeTabBar,
        private val listsTabItem: HomeTabBar.HomeTabBarItem,
        private val activity: HomeActivity,
        private val savedInstanceState: Bundle?
) : (Boolean) -> Unit {

    /**
     * Hides the badge whenever shouldShow is false, whatever the tab. When the visible fragment is
     * not the lists fragment, a requested badge is always shown.
     */
    override fun invoke(shouldShow: Boolean) {
        val lists = activity.getVisibleTabFragment() as? ListsFragment
        // No badge while the lists fragment already shows the My List tab
        val validLists =
                (lists != null && lists.selectedTabIndex == ListsFragment.MY_LIST_TAB)
        // A My List change made while the list is shown (an item's options) is shown at once.
        if (validLists && shouldShow) lists?.refresh()

        if (validLists || !shouldShow) {
            tabBar.hideNotificationBadge(listsTabItem)
        } else {
            tabBar.showNotificationBadge(listsTabItem)
        }
    }

}
