package tv.vhx.search

import android.support.design.widget.TabLayout

/**
 * Selects the tab of the page the pager moved to.
 */
internal class PageSelectedRunnable(private val tab: TabLayout.Tab?) : Runnable {
    override fun run() {
        tab?.select()
    }
}

/**
 * Runs [onShow] once the tabs have faded in.
 */
internal class ShowTabsEndAction(private val onShow: () -> Unit) : Runnable {
    override fun run() {
        onShow()
    }
}

/**
 * Default end action of SearchFragment.showTabs: nothing more to do.
 */
internal object ShowTabsDefault : () -> Unit {
    override fun invoke() = Unit
}

/**
 * End action of the tabs shown on a submitted query; the search itself switches the layout, so
 * nothing more is done here.
 */
internal class ShowTabsOnSubmit(private val listener: SearchQueryListener) : () -> Unit {
    override fun invoke() = Unit
}
