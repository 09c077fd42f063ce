/*
 * Builds the leanback browse screen: it styles the header column and brand, wires search, click
 * and selection listeners, then creates a TvBrowseAdapter and asks it for its first page. The
 * entrance transition is prepared before the adapter exists and is started only when page 1
 * arrives, while a failed fetch hides the progress bar and passes the error to the host activity.
 * The paused flag links onPause to onResume so that an adapter left empty is fetched again from
 * page 1 when the screen returns. Item clicks find the clicked row's CollectionCardViewAdapter to
 * supply a parent item and a playlist.
 */
package tv.vhx.tv.browse

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v17.leanback.app.BrowseSupportFragment
import android.support.v17.leanback.widget.ListRow
import android.support.v17.leanback.widget.Presenter
import android.support.v17.leanback.widget.PresenterSelector
import android.support.v17.leanback.widget.RowHeaderPresenter
import android.support.v4.content.ContextCompat
import android.view.View
import tv.vhx.R
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.models.item.Item
import tv.vhx.branded.BrandedManager
import tv.vhx.tv.DefaultItemViewClickedListener
import tv.vhx.tv.collections.CollectionCardViewAdapter
import tv.vhx.tv.search.TvSearchActivity
import tv.vhx.tv.utils.BaseTvActivity
import tv.vhx.tv.utils.TvPaginatedArrayAdapter
import tv.vhx.util.AuthenticationObserver
import tv.vhx.video.playback.Playlist

class TvBrowseFragment : BrowseSupportFragment(), AuthenticationObserver {
    private val product = BrandedManager.brandedProduct
    private var paused = false
    /**
     * Typed view of the fragment's adapter: the getter gives null when no adapter is set or it is
     * of another type, and the setter writes straight through.
     */
    private var browseAdapter: TvBrowseAdapter?
        get() = adapter as? TvBrowseAdapter
        set(value) {
            adapter = value
        }

    override fun onAuthenticateStateChanged(isAuthenticated: Boolean) {
        // Reports every row, from 0 up to the adapter's size, as changed so the cards redraw for
        // the new sign-in state.
        browseAdapter?.notifyArrayItemRangeChanged(0, browseAdapter?.size() ?: 0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupUIElements()
        setupEventListeners()

        // Must run before the fetch below; the callback's startEntranceTransition on the first
        // page completes it.
        prepareEntranceTransition()

        AnalyticsClient.sendViewEvent(AnalyticsClient.View.BROWSE)

        // Create row adapter and notify the UI that we are done fetching items
        browseAdapter = context?.let {
            TvBrowseAdapter(it, product).apply {
                // Only a successful page 1 starts the transition, so later pages leave it alone;
                // any failed page shows the error.
                onFetchCallback = { fetchResult ->
                    when (fetchResult) {
                        is TvPaginatedArrayAdapter.FetchResult.Success -> {
                            if (fetchResult.page == 1) {
                                startEntranceTransition()
                            }
                        }
                        is TvPaginatedArrayAdapter.FetchResult.Failed -> {
                            showError()
                        }
                    }
                }
            }
        }

        // Called after onFetchCallback is assigned, so the first result reaches it.
        browseAdapter?.fetchPage()
    }

    override fun onResume() {
        super.onResume()

        // paused is false on the first resume after onViewCreated, so this refetch runs only when
        // coming back from a pause with no rows loaded.
        if (paused && browseAdapter?.size() == 0) {
            browseAdapter?.fetchPage(1)
        }

        browseAdapter?.updateDynamicRows()

        // Cleared after the empty check, so the next onPause must set it again before another
        // refetch.
        paused = false

        AnalyticsClient.onView(AnalyticsClient.View.BROWSE)
    }

    override fun onPause() {
        super.onPause()

        paused = true
    }

    override fun onDestroy() {
        // Released before super.onDestroy while the adapter is still reachable through the
        // fragment.
        browseAdapter?.dispose()

        super.onDestroy()
    }

    private fun setupUIElements() {
        context?.let { context ->
            badgeDrawable = ContextCompat.getDrawable(context, R.drawable.tv_branded_logo)
            headersState = BrowseSupportFragment.HEADERS_ENABLED
            setHeadersTransitionOnBackEnabled(true)
            brandColor = ContextCompat.getColor(context, R.color.sidebar_color)
            searchAffordanceColor = ContextCompat.getColor(context, R.color.search_color)
            // Every row gets a plain RowHeaderPresenter, whatever the row is.
            setHeaderPresenterSelector(object : PresenterSelector() {
                override fun getPresenter(item: Any?): Presenter = RowHeaderPresenter()
            })
        }
    }

    private fun setupEventListeners() {
        setOnSearchClickedListener {
            val intent = Intent(activity, TvSearchActivity::class.java)
            startActivity(intent)
        }

        onItemViewClickedListener = ItemViewClickedListener()

        // Only the row is forwarded to the adapter; the selected item and view holders are
        // ignored.
        setOnItemViewSelectedListener { itemViewHolder, item, rowViewHolder, row ->
            browseAdapter?.selectedRow(row)
        }
    }

    private fun showError() {
        // The progress bar is hidden first; the error itself is shown only when the host is a
        // BaseTvActivity, otherwise nothing more happens.
        progressBarManager.hide()

        (activity as? BaseTvActivity<*>)?.showError()
    }

    private inner class ItemViewClickedListener : DefaultItemViewClickedListener() {
        override fun getContext(): Context? = this@TvBrowseFragment.context

        override fun getParent(rowId: Long): Item? {
            // Finds the row by id; a missing row, or one backed by a different adapter type, gives
            // a null parent.
            val row: ListRow? = browseAdapter?.firstOrNull { it.id == rowId }
            val adapter: CollectionCardViewAdapter? = row?.adapter as? CollectionCardViewAdapter

            return adapter?.item
        }

        override fun getPlaylist(rowId: Long): Playlist? {
            val row: ListRow? = browseAdapter?.firstOrNull { it.id == rowId }
            val adapter: CollectionCardViewAdapter? = row?.adapter as? CollectionCardViewAdapter

            // The playlist is built from the items that row has loaded so far; no matching row
            // means no playlist.
            return adapter?.listItems?.let { Playlist(it) }
        }
    }
}
