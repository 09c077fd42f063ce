/*
 * A bottom navigation bar that forwards tab taps to one Kotlin listener. It can also select a tab
 * from code without firing that listener, show or hide tabs, and add a badge dot to a tab the
 * first time one is shown. selectingInCode is the state that selectMenuItem and the selection
 * listener share.
 */
package tv.vhx.util.ui

import android.content.Context
import android.support.design.widget.BottomNavigationView
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import tv.vhx.R

/** The home screen's bottom tab bar (tabs from R.menu.navigation_tab_bar), with a badge dot per tab. */
class NavigationTabBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        BottomNavigationView(context, attrs, defStyleAttr) {

    private var listener: ((MenuItem) -> Unit)? = null
    private var selectingInCode = false

    init {
        // A menu given in the layout XML is kept, and the default menu is inflated only when there
        // is none.
        if (menu.size() == 0) inflateMenu(R.menu.navigation_tab_bar)
        setOnNavigationItemSelectedListener { item ->
            if (!selectingInCode) listener?.invoke(item)
            // Returning true lets the tab show as selected, even when no listener is set or the
            // change came from code.
            true
        }
    }

    fun setOnNavigationTabSelected(listener: (MenuItem) -> Unit) {
        this.listener = listener
    }

    fun showMenuItem(id: Int) {
        menu.findItem(id)?.isVisible = true
    }

    fun hideMenuItem(id: Int) {
        menu.findItem(id)?.isVisible = false
    }

    /** Selects a tab without telling the listener. */
    fun selectMenuItem(id: Int) {
        // This works because the selection listener runs inside the selectedItemId setter. finally
        // clears the flag even if selection throws, so later taps still reach the listener.
        selectingInCode = true
        try {
            selectedItemId = id
        } finally {
            selectingInCode = false
        }
    }

    fun setNotificationBadgeVisibility(id: Int, visible: Boolean) {
        // Relies on the tab's item view having the same id as its menu item. If no such view group
        // is found, nothing happens.
        val itemView = findViewById<View>(id) as? ViewGroup ?: return
        var badge = itemView.findViewById<View>(R.id.navigation_tab_badge)
        // The badge is created only when it is first shown, so hiding a badge that was never shown
        // adds nothing.
        if (badge == null && visible) {
            val size = resources.getDimensionPixelSize(R.dimen.navigation_tab_badge_size)
            badge = View(context).apply {
                setId(R.id.navigation_tab_badge)
                background = ContextCompat.getDrawable(context, R.drawable.navigation_tab_badge)
            }
            // The badge sits at the top centre and is shifted right by two badge sizes and down by
            // one. For example, an 8 px badge moves 16 px right and 8 px down.
            itemView.addView(badge, FrameLayout.LayoutParams(size, size, Gravity.TOP or Gravity.CENTER_HORIZONTAL).apply {
                leftMargin = size * 2
                topMargin = size
            })
        }
        badge?.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
