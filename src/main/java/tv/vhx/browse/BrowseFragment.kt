/*
 * Hosts the browse list and ties its BrowseAdapter to the fragment's lifecycle. The adapter is
 * built in onViewCreated, resumed and paused with the fragment, and disposed when the view is
 * destroyed. Selections come back through onBrowseItemSelected, which opens a collection or video
 * screen; a network error stops the refresh spinner and shows a toast. Dynamic rows are updated on
 * resume and after items load, but only for a logged-in user; checkForNotification updates them
 * without that check.
 */
package tv.vhx.browse

import android.content.res.Configuration
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import tv.vhx.BaseFragment
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.video.Video
import tv.vhx.branded.BrandedManager
import tv.vhx.collection.CollectionFragment
import tv.vhx.video.VideoDetailFragment
import tv.vhx.video.playback.Playlist

/**
 * The Browse tab: the product's rows of collections, page by page, with pull to refresh.
 */
class BrowseFragment : BaseFragment() {

    /**
     * These three fields are nullable because they exist only between onViewCreated and
     * onDestroyView, so every later use goes through a null check.
     */
    private var browseAdapter: BrowseAdapter? = null
    private var refreshLayout: SwipeRefreshLayout? = null
    private var browseList: RecyclerView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_browse, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val adapter = BrowseAdapter(BrandedManager.brandedProduct).apply {
            onBrowseItemSelectedListener = ::onBrowseItemSelected
            // Runs when the adapter has items, which is where the pull-to-refresh spinner is
            // turned off.
            onItemsAvailable = {
                refreshLayout?.isRefreshing = false
                browseHasLoaded = true
                // A refresh drops every row: the dynamic ones are asked for again once the first page is there.
                if (VHXApplication.preferences.isLoggedIn()) updateDynamicRows()
            }
        }
        browseAdapter = adapter

        refreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.browse_refresh_layout).apply {
            // Pulling only asks the adapter to reload. The spinner stops in onItemsAvailable or on
            // a network error.
            setOnRefreshListener(BrowseFragmentRefreshListener { adapter.refreshItems() })
        }
        browseList = view.findViewById<RecyclerView>(R.id.browse_list).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
    }

    override fun onResume() {
        super.onResume()
        browseAdapter?.resume()
        if (VHXApplication.preferences.isLoggedIn()) browseAdapter?.updateDynamicRows()
    }

    override fun onPause() {
        browseAdapter?.pause()
        super.onPause()
    }

    override fun onDestroyView() {
        // Disposing the adapter and detaching it from the list means the old adapter does not
        // outlive the view; the next onViewCreated builds a new one.
        browseAdapter?.dispose()
        browseList?.adapter = null
        super.onDestroyView()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        browseAdapter?.notifyConfigurationChanged()
    }

    /**
     * Back on the tabs: the prompt header and the dynamic rows are checked again.
     */
    fun checkForNotification() {
        browseAdapter?.updateDynamicRows()
    }

    private fun onBrowseItemSelected(result: BrowseAdapter.BrowseItemSelectedResult) {
        when (result) {
            is BrowseAdapter.BrowseItemSelectedResult.Selected -> {
                val row = browseAdapter?.getItemAt(result.rowIndex) ?: return
                val sharedView = result.view.findViewById<View>(R.id.browse_cell_collection)
                // A negative item index means the row itself was chosen, so the row's own
                // collection opens.
                if (result.itemIndex < 0) {
                    homeActivity?.navigateToFragment(CollectionFragment.newInstance(row.collection), row.collection.id.toString())
                    return
                }
                // If the row has no loaded items, or the index is past its end, nothing opens.
                val items = row.items ?: return
                // A video opens with the whole row as its playlist and the cell view as the shared
                // transition view. Item types other than Video and Collection are ignored.
                when (val item = items.getOrNull(result.itemIndex)) {
                    is Video -> homeActivity?.navigateToFragment(
                        VideoDetailFragment.newInstance(item.id, Playlist(items), result.enterFullScreen),
                        item.id.toString(), sharedView)
                    is Collection -> homeActivity?.navigateToFragment(CollectionFragment.newInstance(item), item.id.toString(), sharedView)
                }
            }
            is BrowseAdapter.BrowseItemSelectedResult.NetworkError -> {
                refreshLayout?.isRefreshing = false
                VHXApplication.showToast(R.string.please_try_again)
            }
        }
    }
}
