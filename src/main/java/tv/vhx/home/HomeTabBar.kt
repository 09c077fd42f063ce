/*
 * A bottom bar view built from the home_tab_bar layout, holding a NavigationTabBarView above a
 * cast mini controller. A user tap and selectTabItem both set selectedTabItem and then notify the
 * single registered listener. A bound RecyclerView's scroll direction calls hide or show, which
 * slide the bar by the summed heights of both children. The hidden flag records the intended
 * state, so repeated calls for the same state do nothing.
 */
package tv.vhx.home

import android.content.Context
import android.support.annotation.MainThread
import android.support.v4.view.ViewCompat
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.RelativeLayout
import tv.vhx.R
import tv.vhx.util.ui.NavigationTabBarView

class HomeTabBar : RelativeLayout {

    /**
     * Both selection paths assign this before calling the listener, so a listener that reads it
     * sees the new tab.
     */
    var selectedTabItem: HomeTabBarItem? = null
        set(item) {
            field = item
        }

    private var navigationTabBarView: NavigationTabBarView? = null
    private var castMiniController: View? = null
    /**
     * Flipped when show or hide starts, not when its animation ends, so a stream of scroll events
     * in one direction starts only one animation.
     */
    private var hidden = false
    /**
     * Holds one listener only; setOnTabSelectedListener replaces any earlier one.
     */
    private var tabSelectedListener: ((HomeTabBarItem) -> Unit)? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // The child views are looked up here, before any public method runs; every later use of
        // them is null-safe.
        setupNavigation()
    }

    private val onScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // A positive dy means the list moved toward its end. A dy of zero, as in a layout-only
            // callback, changes nothing.
            if (dy > 0) {
                this@HomeTabBar.hide()
            }
            else if (dy < 0) {
                this@HomeTabBar.show()
            }
        }
    }

    private fun getHomeTabBarSize(): Int {
        // Measured heights are 0 before the first measure. For example, a 56 px tab bar plus a 64
        // px mini controller gives 120, enough to slide both below the bar's own bottom.
        return (navigationTabBarView?.measuredHeight ?: 0) + (castMiniController?.measuredHeight ?: 0)
    }

    private fun setupNavigation() {
        LayoutInflater.from(context).inflate(R.layout.home_tab_bar, this)

        navigationTabBarView = findViewById(R.id.navigation_tab_bar_view)
        // The tapped menu id goes through findByMenuId, so an unknown id is reported as BROWSE.
        navigationTabBarView?.setOnNavigationTabSelected { menuItem ->
            // Update Selection
            val selectedMenuItem = HomeTabBarItem.findByMenuId(menuItem.itemId)
            selectedTabItem = selectedMenuItem

            tabSelectedListener?.invoke(selectedMenuItem)
        }

        castMiniController = findViewById(R.id.castMiniController)
    }

    fun setTabItemVisible(homeTabBarItem: HomeTabBarItem, visible: Boolean) {
        if (visible) {
            navigationTabBarView?.showMenuItem(homeTabBarItem.menuId)
        } else if (!visible) {
            navigationTabBarView?.hideMenuItem(homeTabBarItem.menuId)
        }
    }

    fun selectTabItem(homeTabBarItem: HomeTabBarItem) {
        // The listener is called directly here, after the view and the field are both updated.
        navigationTabBarView?.selectMenuItem(homeTabBarItem.menuId)
        selectedTabItem = homeTabBarItem
        tabSelectedListener?.invoke(homeTabBarItem)
    }

    @MainThread
    @Synchronized
    fun show(animate: Boolean = true) {
        // Does nothing if the bar is already showing.
        if (hidden) {
            hidden = false

            if (animate) {
                ViewCompat.animate(this@HomeTabBar)
                        .setDuration(200)
                        .setInterpolator(DecelerateInterpolator())
                        .translationY(0F)
                        .withStartAction { visibility = View.VISIBLE }
                        .start()
            } else {
                // Stops a running slide-out, whose end action would hide the bar again, and brings
                // the bar back from where a slide-out left it.
                ViewCompat.animate(this@HomeTabBar).cancel()
                translationY = 0F
                visibility = View.VISIBLE
            }
        }
    }

    @MainThread
    @Synchronized
    fun hide(animate: Boolean = true) {
        // Does nothing if the bar is already hidden.
        if (!hidden) {
            hidden = true

            if (animate) {
                ViewCompat.animate(this@HomeTabBar)
                        .setDuration(200)
                        .setInterpolator(DecelerateInterpolator())
                        .translationY(getHomeTabBarSize().toFloat())
                        .withEndAction { visibility = View.GONE }
                        .start()
            } else {
                // This path leaves translationY where it is, so a later animated show only has to
                // restore visibility.
                visibility = View.GONE
            }
        }
    }

    fun bindRecyclerView(recyclerView: RecyclerView?) {
        recyclerView?.let {
            // Removing before adding means binding the same list twice still registers one
            // listener; a null list is ignored.
            recyclerView.removeOnScrollListener(onScrollListener)
            recyclerView.addOnScrollListener(onScrollListener)
        }
    }

    fun setOnTabSelectedListener(listener: (HomeTabBarItem) -> Unit) {
        tabSelectedListener = listener
    }

    fun showNotificationBadge(tabBarItem: HomeTabBarItem) {
        navigationTabBarView?.setNotificationBadgeVisibility(tabBarItem.menuId, true)
    }

    fun hideNotificationBadge(tabBarItem: HomeTabBarItem) {
        navigationTabBarView?.setNotificationBadgeVisibility(tabBarItem.menuId, false)
    }

    enum class HomeTabBarItem(val menuId: Int) {
        BROWSE(R.id.action_browse),
        SEARCH(R.id.action_search),
        LISTS(R.id.action_lists),
        PROFILE(R.id.action_profile);

        companion object {
            fun findByName(name: String): HomeTabBarItem {
                // The match is exact and case-sensitive against constant names, e.g. "search"
                // finds nothing and gives BROWSE.
                val foundItem = HomeTabBarItem.values().firstOrNull { it.name == name }
                return foundItem ?: BROWSE
            }

            fun findByMenuId(id: Int): HomeTabBarItem {
                // Every caller always gets a tab back; an unmatched id becomes BROWSE.
                val foundItem = HomeTabBarItem.values().firstOrNull { it.menuId == id }
                return foundItem ?: BROWSE
            }
        }
    }
}
