/*
 * Shows the TV details screen for one collection or purchase: a details overview row above list
 * rows of items. onCreate takes the id from a search intent URI or from the arguments and fetches
 * the item from the API. On success it stores the item in mainCollection and builds a
 * TvCollectionAdapter on the UI handler; on any load error it shows a toast and closes the
 * activity. The presenter selector is built once; it renders the details row and turns its action
 * clicks into playback launches, an expanded description, a DASH preference toggle or my-list
 * changes. Subscriptions share the disposables container, which onDestroy clears after disposing
 * the adapter.
 */
package tv.vhx.tv.collections

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import android.os.Parcelable
import android.support.v17.leanback.app.DetailsSupportFragment
import android.support.v17.leanback.widget.Action
import android.support.v17.leanback.widget.BaseOnItemViewSelectedListener
import android.support.v17.leanback.widget.ClassPresenterSelector
import android.support.v17.leanback.widget.DetailsOverviewRow
import android.support.v17.leanback.widget.FullWidthDetailsOverviewRowPresenter
import android.support.v17.leanback.widget.FullWidthDetailsOverviewSharedElementHelper
import android.support.v17.leanback.widget.ListRow
import android.support.v17.leanback.widget.ListRowPresenter
import android.support.v17.leanback.widget.OnActionClickedListener
import android.support.v17.leanback.widget.Presenter
import android.support.v17.leanback.widget.Row
import android.support.v17.leanback.widget.RowPresenter
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.Product
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.item.Item
import tv.vhx.api.models.item.listThumbnail
import tv.vhx.branded.BrandedManager
import tv.vhx.branded.brandedProductApiClient
import tv.vhx.extension.addToContainer
import tv.vhx.extension.debugLog
import tv.vhx.tv.DefaultItemViewClickedListener
import tv.vhx.tv.VHXListItemDetailsOverviewRow
import tv.vhx.tv.VHXListItemThumbnailPresenter
import tv.vhx.tv.player.TvPlaybackActivity
import tv.vhx.tv.presenter.CustomDetailsOverviewRowPresenter
import tv.vhx.tv.presenter.DetailsDescriptionPresenter
import tv.vhx.tv.utils.BaseTvActivity
import tv.vhx.tv.utils.CardViewAdapter
import tv.vhx.tv.utils.TvPaginatedArrayAdapter
import tv.vhx.tv.utils.loadImage
import tv.vhx.util.AuthenticationObserver
import tv.vhx.video.playback.Playlist

class TvCollectionDetailsFragment : DetailsSupportFragment(), AuthenticationObserver {

    /**
     * Null until the load in onCreate succeeds. It may hold a Collection or whatever Item the
     * purchase call returns, so the trailer and parent lookups cast it before use.
     */
    private var mainCollection: Item? = null

    /**
     * Read from BrandedManager once, on first access, and reused for both the collection request
     * and the adapter.
     */
    private val product: Product by lazy {
        BrandedManager.brandedProduct
    }

    /**
     * Holds the collection load and every my-list request, so clearing it in onDestroy stops their
     * callbacks after the fragment is gone.
     */
    private val disposables = CompositeDisposable()

    /**
     * Null until the block posted by setupAdapter calls setAdapter, or if the adapter is some
     * other type. Every caller uses safe calls, so those calls do nothing before then.
     */
    private val collectionAdapter: TvCollectionAdapter?
        get() {
            return adapter as? TvCollectionAdapter
        }

    override fun onAuthenticateStateChanged(isAuthenticated: Boolean) {
        collectionAdapter?.apply {
            // With no rows nothing is refreshed; otherwise every row, the details row too, is
            // re-bound so content that depends on sign-in state updates.
            if (size() > 0) {
                notifyArrayItemRangeChanged(0, size())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Postpones the activity's enter transition so it does not run before the details row
        // exists. When the activity reports a pending transition, createPresenterSelector attaches
        // a shared element helper to it.
        activity?.let { ActivityCompat.postponeEnterTransition(it) }

        onItemViewClickedListener = ItemViewClickedListener()

        // Passes each newly selected row to the adapter; a selection whose row is not a Row is
        // ignored.
        setOnItemViewSelectedListener(object : BaseOnItemViewSelectedListener<Any> {
            override fun onItemSelected(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Any?) {
                (row as? Row)?.let { rowItem ->
                    collectionAdapter?.selectedRow(rowItem)
                }
            }
        })

        arguments?.let {
            val searchCollectionId = getGlobalSearchIntentCollectionId()
            // A search deep link always loads a plain collection, so the purchase flag in the
            // arguments is read only when the intent gives no id.
            val isPurchase = if (searchCollectionId == null) {
                it.getBoolean(IS_PURCHASE, false)
            } else {
                false
            }
            // The intent id takes precedence over the argument id; if the arguments have no id,
            // getLong returns 0.
            val itemId = searchCollectionId ?: it.getLong(ITEM_ID)

            // Sent once per creation, while onResume reports the view again on every resume.
            AnalyticsClient.sendViewEvent(AnalyticsClient.View.COLLECTION, itemId)

            // Typed as Single<out Item> so the purchase and collection requests, which return
            // different Item types, share one pipeline.
            var collectionObservable: Single<out Item> = if (isPurchase) {
                VimeoOTTApiClient.PurchaseApiClient.getPurchase(itemId)
            } else {
                VimeoOTTApiClient.product(product).collection(itemId).get()
            }
            // Delivers the result on the main thread, where the fragment's state and views are
            // changed.
            collectionObservable = collectionObservable.observeOn(AndroidSchedulers.mainThread())
            // The subscription goes into disposables, so if a result arrives after onDestroy it is
            // dropped.
            collectionObservable.subscribeBy(
                    onError = { onFailedToLoadCollection() },
                    onSuccess = { item ->
                        mainCollection = item
                        setupCollectionFragment()
                    }
            ).addToContainer(disposables)
        }
    }

    override fun onResume() {
        super.onResume()

        AnalyticsClient.onView(AnalyticsClient.View.COLLECTION)
    }

    override fun onDestroy() {
        // Disposes the adapter and clears pending subscriptions before the superclass tears the
        // fragment down.
        collectionAdapter?.dispose()

        disposables.clear()

        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Add background tint.
        val backgroundTint = View(view.context)
        backgroundTint.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // An alpha of 50 out of 255 gives a black overlay of about 20 percent. Inserting it at
        // index 0 places it beneath every other child of the fragment's root view.
        backgroundTint.setBackgroundColor(Color.argb(50, 0, 0, 0))
        (view as? ViewGroup)?.addView(backgroundTint, 0)
    }

    /**
     * A failed load leaves nothing to show, so the user gets a toast and the hosting activity
     * closes.
     */
    private fun onFailedToLoadCollection() {
        VHXApplication.showToast(R.string.collection_load_error_message)
        activity?.finish()
    }

    /**
     * Builds the rows, then loads the item's list thumbnail as the background if the activity is a
     * BaseTvActivity. Both steps are posted to the UI handler, so they run after the current
     * callback returns.
     */
    private fun setupCollectionFragment() {
        setupAdapter()

        (activity as? BaseTvActivity<*>)?.apply {
            VHXApplication.uiHandler.post {
                backgroundManager.loadImage(context = this, url = mainCollection?.listThumbnail)
            }
        }
    }

    private fun setupAdapter() {
        // Needs an attached context, a loaded item and a presenter selector; if any of them is
        // missing, nothing is built and the screen stays empty.
        context?.apply {
            mainCollection?.let { collection ->
                presenterSelector?.let { selector ->
                    VHXApplication.uiHandler.post {
                        val adapter = TvCollectionAdapter(context = this@apply, product = product, item = collection, presenter = selector)
                        // Only a Failed fetch result is handled here: it hides the progress bar
                        // and shows the activity's error state. Other results are ignored.
                        adapter.onFetchCallback = {
                            if (it is TvPaginatedArrayAdapter.FetchResult.Failed) {
                                showError()
                            }
                        }
                        adapter.onStartWatchingAvailable = {
                        }

                        adapter.fetchPage()

                        setAdapter(adapter)
                    }
                }
            }
        }
    }

    /**
     * Hides the progress bar in every case; the error state appears only when the activity is a
     * BaseTvActivity.
     */
    private fun showError() {
        progressBarManager.hide()
        (activity as? BaseTvActivity<*>)?.showError()
    }

    /**
     * Reads a collection id from the last path segment of the activity's intent data URI. The
     * segment is split on hyphens and trailing empty pieces are dropped, so collection-42 gives
     * [collection, 42] and returns 42. A segment that does not start with collection returns null.
     * A bare collection, or a second piece that is not a number, throws inside the try; the
     * exception is swallowed, so the result is null there too.
     */
    private fun getGlobalSearchIntentCollectionId(): Long? {
        try {
            val uri = activity?.intent?.data
            debugLog(this, "Called collection: ${uri?.toString()}")
            val parts = uri?.lastPathSegment?.split("-".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()
            if (parts != null && parts.firstOrNull() == "collection") {
                val collectionId = parts[1].toLong()
                debugLog(this, "collectionId: $collectionId")
                return collectionId
            }
        } catch (ignore: Exception) {
        }
        return null
    }

    /**
     * Built once, on first read. That read happens in setupAdapter inside context?.apply, so a
     * context is present at that point.
     */
    private val presenterSelector: ClassPresenterSelector? by lazy {
        context?.let { createPresenterSelector(it) }
    }

    private fun createPresenterSelector(context: Context): ClassPresenterSelector {
        // Prepares a Looper on the calling thread if it has none. The main thread, where this is
        // normally reached, already has one, so there the step does nothing.
        if (Looper.myLooper() == null) {
            Looper.prepare()
        }
        val detailsPresenter = CustomDetailsOverviewRowPresenter(DetailsDescriptionPresenter(), VHXListItemThumbnailPresenter(SHARED_ELEMENT_NAME))

        detailsPresenter.backgroundColor = ContextCompat.getColor(context, R.color.black)
        detailsPresenter.actionsBackgroundColor = ContextCompat.getColor(context, R.color.black)

        detailsPresenter.initialState = FullWidthDetailsOverviewRowPresenter.STATE_HALF
        val baseActivity = activity as? BaseTvActivity<*>
        // Only when the activity still has an enter transition pending is the thumbnail, tagged
        // with SHARED_ELEMENT_NAME, tied to it as a shared element. In that case the presenter
        // stays out of the fragment's entrance transition.
        if (baseActivity?.hasEnterTransitionPending == true) {
            val sharedElementHelper = FullWidthDetailsOverviewSharedElementHelper()
            sharedElementHelper.setSharedElementEnterTransition(activity, SHARED_ELEMENT_NAME)
            detailsPresenter.setListener(sharedElementHelper)
            detailsPresenter.isParticipatingEntranceTransition = false
        }
        detailsPresenter.onActionClickedListener = object : OnActionClickedListener {
            override fun onActionClicked(action: Action) {
                // Each branch matches one action id from VHXListItemDetailsOverviewRow; any other
                // id does nothing.
                if (action.id == VHXListItemDetailsOverviewRow.ACTION_PLAY_TRAILER) {
                    // Watch trailer
                    (mainCollection as? Collection)?.let { collection ->
                        val trailerId = collection.trailerId
                        // Reached only when mainCollection is a Collection; its trailerId is sent
                        // as the videoId extra.
                        val intent = Intent(activity, TvPlaybackActivity::class.java)
                        intent.putExtra("videoId", trailerId)
                        startActivity(intent)
                    }
                } else if (action.id == VHXListItemDetailsOverviewRow.ACTION_START_WATCHING) {
                    // Start watching from the beginning with the collection playlist
                    val intent = Intent(activity, TvPlaybackActivity::class.java)
                    // Starts at position 0 and passes the adapter's playlist wrapped in a
                    // Playlist. Before the adapter exists, the videoId extra is null.
                    intent.putExtra("videoId", collectionAdapter?.startWatchingTargetVideoId)
                    intent.putExtra("position", 0)
                    intent.putExtra("playlist", Playlist(collectionAdapter?.playlist) as? Parcelable)
                    startActivity(intent)
                } else if (action.id == VHXListItemDetailsOverviewRow.ACTION_CONTINUE_WATCHING) {
                    // Continue watching from the last position
                    val intent = Intent(activity, TvPlaybackActivity::class.java)
                    intent.putExtra("videoId", collectionAdapter?.startWatchingTargetVideoId)
                    // Differs from start watching in three ways: position is -1 instead of 0, no
                    // playlist extra is sent, and the launch expects a result under request code
                    // PLAYBACK.
                    intent.putExtra("position", -1)
                    startActivityForResult(intent, PLAYBACK)
                } else if (action.id == VHXListItemDetailsOverviewRow.ACTION_READ_MORE) {
                    // Show the full description
                    (activity?.findViewById<TextView>(R.id.lb_details_description_body))?.apply {
                        // Expanding the body to 30 lines and making it focusable lets the user
                        // move focus onto the full text. The read more option is then hidden.
                        maxLines = 30
                        setFocusable(true)
                    }
                    collectionAdapter?.detailsOverviewRow?.setOptionVisibility(action.id, false)
                } else if (action.id == VHXListItemDetailsOverviewRow.ACTION_FORCE_DASH) {
                    // Toggle forced DASH playback
                    VHXApplication.preferences.forceDash = (!VHXApplication.preferences.forceDash)
                    collectionAdapter?.detailsOverviewRow?.setOptionVisibility(action.id, true)
                } else if (action.id == VHXListItemDetailsOverviewRow.ACTION_TOGGLE_MY_LIST) {
                    // Add to or remove from my list
                    mainCollection?.let { item ->
                        val myListManager = VimeoOTTApiClient.brandedProductApiClient.myListManager
                        // Membership is checked at click time, so each click toggles: an item on
                        // the list is removed and any other item is added.
                        val isOnMyList = myListManager.isOnMyList(item)
                        val myListObservable = if (isOnMyList) {
                            myListManager.removeFromWatchlist(item)
                        } else {
                            myListManager.addToWatchlist(item)
                        }
                        // Added to the fragment's container so the request is dropped in
                        // onDestroy. A failure shows a toast; only a completed request updates the
                        // option.
                        this@TvCollectionDetailsFragment.disposables.add(
                                myListObservable.subscribeBy(
                                        onError = { VHXApplication.showToast(R.string.my_list_failed) },
                                        onComplete = {
                                            collectionAdapter?.detailsOverviewRow?.setOptionVisibility(action.id, true)
                                        }
                                        )
                        )
                    }
                }
            }
        }
        val selector = ClassPresenterSelector()
        // When both actions & details are set up, we should add the row presenters in this order
        selector.addClassPresenter(DetailsOverviewRow::class.java, detailsPresenter)
        // ClassPresenterSelector chooses by the row's class, so the details row uses the custom
        // presenter and every ListRow uses a plain ListRowPresenter.
        selector.addClassPresenter(ListRow::class.java, ListRowPresenter())
        return selector
    }

    /**
     * Gives the shared click handler the activity, a playlist and a parent item for a clicked
     * card, found by the id of the row that holds the card.
     */
    private inner class ItemViewClickedListener : DefaultItemViewClickedListener() {

        override fun getContext(): Context? = this@TvCollectionDetailsFragment.activity

        override fun getPlaylist(rowId: Long): Playlist? {
            // Falls back to the first ListRow if no row has this id or the match is not a ListRow.
            // Because as? binds tighter than ?:, both cases reach the fallback.
            val row = this@TvCollectionDetailsFragment.collectionAdapter
                    ?.find {
                        it.id == rowId
                    } as? ListRow ?:    // Make sure, item was clicked in a row
                    this@TvCollectionDetailsFragment.collectionAdapter
                            ?.find { it is ListRow } as? ListRow    // In the case of 'load more items', use first row

            // A playlist is built only from a CardViewAdapter with non-null listItems; any other
            // adapter, or no row at all, gives null.
            return row?.adapter?.let {
                if (it is CardViewAdapter) {
                    it.listItems?.let { listItems ->
                        Playlist(listItems)
                    }
                } else {
                    null
                }
            }
        }

        override fun getParent(rowId: Long): Item? {
            val row = this@TvCollectionDetailsFragment.collectionAdapter
                    ?.find {
                        it.id == rowId
                    }

            // A row backed by a CollectionCardViewAdapter that has an item returns that item as
            // the parent. Otherwise the parent is the screen's own item, or null when that item is
            // not a Collection.
            val rowAdapter = (row as? ListRow)?.adapter
            val collectionRowAdapter = (rowAdapter as? CollectionCardViewAdapter)
            collectionRowAdapter?.item?.let {
                return it
            } ?: run {
                return this@TvCollectionDetailsFragment.mainCollection as? Collection
            }
        }
    }

    companion object {
        private val SHARED_ELEMENT_NAME = "TvCollectionDetailsActivity.Thumb"
        private val ITEM_ID = "TvCollectionDetailsFragment.ItemId"
        private val IS_PURCHASE = "TvCollectionDetailsFragment.IsPurchase"
        /**
         * Request code for the continue-watching launch.
         */
        private const val PLAYBACK = 100

        /**
         * Stores the id and the purchase flag under the keys onCreate reads; a collection id from
         * a search intent URI overrides both.
         */
        fun newInstance(itemId: Long, isPurchase: Boolean): TvCollectionDetailsFragment {
            val fragment = TvCollectionDetailsFragment()
            val arguments = Bundle()
            arguments.putLong(ITEM_ID, itemId)
            arguments.putBoolean(IS_PURCHASE, isPurchase)
            fragment.arguments = arguments
            return fragment
        }
    }
}
