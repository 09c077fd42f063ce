/*
 * Shows a five-column grid over a CollectionCardViewAdapter, built once the collection or purchase
 * named by the arguments has loaded. Until then cardAdapter is null, so selection does nothing,
 * and a count-card click finds no parent. Selecting an item in roughly the last two rows asks the
 * adapter for its next page. A load failure shows a toast and finishes the activity. onDestroy
 * disposes the adapter and the pending load.
 */
package tv.vhx.tv.category

import android.content.Context
import android.os.Bundle
import android.support.v17.leanback.app.VerticalGridSupportFragment
import android.support.v17.leanback.widget.FocusHighlight
import android.support.v17.leanback.widget.VerticalGridPresenter
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.item.Item
import tv.vhx.branded.BrandedManager
import tv.vhx.extension.addToContainer
import tv.vhx.tv.DefaultItemViewClickedListener
import tv.vhx.tv.collections.CollectionCardViewAdapter
import tv.vhx.video.playback.Playlist

/**
 * Every item of one collection or purchase in a grid; the next page loads as the selection nears
 * the end.
 */
class TvCategoryFragment : VerticalGridSupportFragment() {

    /**
     * Holds the load subscription so that onDestroy can cancel it if the response has not arrived
     * yet.
     */
    private val disposables = CompositeDisposable()

    /**
     * Null until the load succeeds and sets the adapter.
     */
    private val cardAdapter: CollectionCardViewAdapter?
        get() = adapter as? CollectionCardViewAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        gridPresenter = VerticalGridPresenter(FocusHighlight.ZOOM_FACTOR_MEDIUM).apply { numberOfColumns = COLUMNS }
        // The grid holds one set of items, so every row id maps to the same parent and playlist.
        onItemViewClickedListener = object : DefaultItemViewClickedListener() {
            override fun getContext(): Context? = activity
            override fun getParent(rowId: Long): Item? = cardAdapter?.item
            // A new Playlist is built from all items loaded so far on each click.
            override fun getPlaylist(rowId: Long): Playlist? = cardAdapter?.listItems?.let { Playlist(it) }
        }
        setOnItemViewSelectedListener { _, item, _, _ ->
            val adapter = cardAdapter ?: return@setOnItemViewSelectedListener
            // The threshold is size minus 10 (5 columns × 2). For example, with 40 loaded items,
            // selecting index 30 or later fetches the next page. An item not in the list gives
            // indexOf -1, which passes only when 9 or fewer items are loaded.
            if (adapter.listItems.indexOf(item) >= adapter.listItems.size - COLUMNS * 2) {
                adapter.fetchNextPage()
            }
        }

        // Missing arguments give id 0.
        val itemId = arguments?.getLong(ITEM_ID) ?: 0L
        // An absent or false IS_PURCHASE loads a collection of the branded product.
        val item: Single<out Item> = if (arguments?.getBoolean(IS_PURCHASE) == true) {
            VimeoOTTApiClient.PurchaseApiClient.getPurchase(itemId)
        } else {
            VimeoOTTApiClient.product(BrandedManager.brandedProduct).collection(itemId).get()
        }
        item.observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                onError = {
                    VHXApplication.showToast(R.string.collection_load_error_message)
                    activity?.finish()
                },
                onSuccess = {
                    val context = context ?: return@subscribeBy
                    title = it.name
                    adapter = CollectionCardViewAdapter(context, BrandedManager.brandedProduct, it).apply { fetchNextPage() }
                }
        ).addToContainer(disposables)
    }

    override fun onDestroy() {
        // Disposes the adapter's own work before the load subscription is cleared.
        cardAdapter?.dispose()
        disposables.clear()
        super.onDestroy()
    }

    companion object {
        private const val ITEM_ID = "TvCategoryFragment.ItemId"
        private const val IS_PURCHASE = "TvCategoryFragment.IsPurchase"
        private const val COLUMNS = 5

        /**
         * The id and the purchase flag travel as arguments, so the fragment reads them again in
         * onCreate.
         */
        fun newInstance(itemId: Long, isPurchase: Boolean): TvCategoryFragment {
            return TvCategoryFragment().apply {
                arguments = Bundle().apply {
                    putLong(ITEM_ID, itemId)
                    putBoolean(IS_PURCHASE, isPurchase)
                }
            }
        }
    }
}
