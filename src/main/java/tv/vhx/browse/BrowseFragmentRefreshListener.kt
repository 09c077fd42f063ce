/*
 * Adapts a no-argument lambda to SwipeRefreshLayout's refresh callback, calling it on each
 * pull-to-refresh.
 */
package tv.vhx.browse

import android.support.v4.widget.SwipeRefreshLayout

class BrowseFragmentRefreshListener(private val function: () -> Unit): SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        function.invoke()
    }
}
