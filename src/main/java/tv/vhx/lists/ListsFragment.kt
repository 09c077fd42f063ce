package tv.vhx.lists

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import tv.vhx.BaseFragment
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.item.Item
import tv.vhx.api.models.purchase.Purchase
import tv.vhx.api.models.video.Video
import tv.vhx.branded.brandedProductApiClient
import tv.vhx.collection.CollectionFragment
import tv.vhx.collection.VHXListItemHolder
import tv.vhx.extension.inflate
import tv.vhx.home.HomeTabBar
import tv.vhx.home.NotificationBadgeManager
import tv.vhx.tvod.PurchaseFragment
import tv.vhx.tvod.PurchaseManager
import tv.vhx.util.AuthenticationObserver
import tv.vhx.util.Device
import tv.vhx.video.VideoDetailFragment
import tv.vhx.video.playback.Playlist

/**
 * The Lists tab: the signed-in user's purchases, then My List, fetched each time the tab shows.
 */
class ListsFragment : BaseFragment(), AuthenticationObserver {

    companion object {
        /** Index of the My List page, the list the LISTS badge tells about. */
        const val MY_LIST_TAB = 1
    }

    val selectedTabIndex: Int = MY_LIST_TAB

    private var listView: RecyclerView? = null
    private var message: TextView? = null
    private var loading: Disposable? = null
    private val adapter = ItemsAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_lists, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        message = view.findViewById(R.id.lists_message)
        listView = view.findViewById<RecyclerView>(R.id.lists_items).also { it.adapter = adapter }
    }

    override fun onResume() {
        super.onResume()
        if (!isHidden) refresh()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) refresh()
    }

    override fun onDestroyView() {
        loading?.dispose()
        super.onDestroyView()
    }

    override fun onAuthenticateStateChanged(isAuthenticated: Boolean) {
        if (view != null) refresh()
    }

    internal fun refresh() {
        NotificationBadgeManager.setBadgeVisible(HomeTabBar.HomeTabBarItem.LISTS, false)
        loading?.dispose()
        if (!VHXApplication.preferences.isLoggedIn()) {
            show(emptyList(), R.string.my_list_signed_out)
            return
        }
        loading = VimeoOTTApiClient.brandedProductApiClient.myListManager.refreshMyList()
            .zipWith(PurchaseManager.getPurchasesCollection()) { myList, purchases -> purchases.items.items + myList.items.items }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onSuccess = { show(it, R.string.my_list_empty) },
                onError = { show(emptyList(), R.string.please_try_again) })
    }

    private fun show(items: List<Item>, emptyMessage: Int) {
        adapter.items = items
        adapter.notifyDataSetChanged()
        message?.setText(emptyMessage)
        message?.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun open(item: Item, items: List<Item>, view: View) {
        val sharedView = view.findViewById<View>(R.id.collection_item_thumb)
        when (item) {
            is Video -> homeActivity?.navigateToFragment(
                VideoDetailFragment.newInstance(item.id, Playlist(items.filterIsInstance<Video>()), false), item.id.toString(), sharedView)
            is Collection -> homeActivity?.navigateToFragment(CollectionFragment.newInstance(item), item.id.toString(), sharedView)
            is Purchase -> homeActivity?.navigateToFragment(PurchaseFragment.newInstance(item.id), item.id.toString(), sharedView)
        }
    }

    private inner class ItemsAdapter : RecyclerView.Adapter<VHXListItemHolder>() {
        var items: List<Item> = emptyList()

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = VHXListItemHolder(parent.inflate(
            if (Device.type == Device.Type.TABLET) R.layout.tablet_collection_item_layout else R.layout.phone_collection_item_layout))

        override fun onBindViewHolder(holder: VHXListItemHolder, position: Int) {
            holder.bind(items[position], position == items.size - 1)
            holder.setOnItemActionCallback { action ->
                when (action) {
                    is VHXListItemHolder.ItemAction.Selected -> open(action.item, items, holder.itemView)
                }
            }
        }
    }
}
