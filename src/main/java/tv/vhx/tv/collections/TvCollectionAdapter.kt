/*
 * Builds the row list for a collection or purchase details screen on TV. A details overview row
 * sits at index 0, and each fetched page appends a shared videos row and one row per
 * sub-collection after it. Pages come from the collection or purchase API client, chosen by the
 * item's type, and are observed on the main thread before rows are added. The first page and
 * fetches for the videos row also trigger a one-time resume request. Its answer switches the
 * details row between the continue-watching and start-watching actions. Subscriptions live in one
 * container that dispose clears.
 */
package tv.vhx.tv.collections

import android.content.Context
import android.support.v17.leanback.widget.HeaderItem
import android.support.v17.leanback.widget.ListRow
import android.support.v17.leanback.widget.PresenterSelector
import android.support.v17.leanback.widget.Row

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.Product
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.item.Item
import tv.vhx.api.models.purchase.Purchase
import tv.vhx.api.models.video.Video
import tv.vhx.extension.addToContainer
import tv.vhx.tv.VHXListItemDetailsOverviewRow
import tv.vhx.tv.utils.CardViewAdapter
import tv.vhx.tv.utils.TvPaginatedArrayAdapter
import tv.vhx.tv.utils.TvPaginatedArrayAdapter.FetchResult

class TvCollectionAdapter(
        val context: Context,
        val product: Product,
        val item: Item,
        presenter: PresenterSelector
) : TvPaginatedArrayAdapter<Row>() {

    /**
     * Found by scanning all rows rather than by index, so it is null when no such row is in the
     * list.
     */
    val detailsOverviewRow: VHXListItemDetailsOverviewRow?
        get () = firstOrNull { it is VHXListItemDetailsOverviewRow } as? VHXListItemDetailsOverviewRow

    
    /**
     * Holds only the videos from the most recent page or videos-row fetch, not every video loaded
     * so far.
     */
    var playlist: List<Item>? = null
    
    /**
     * Invoked by setupWatchingOption each time it sets a target video while the details row
     * exists.
     */
    var onStartWatchingAvailable: (() -> Unit)? = null

    private val disposables = CompositeDisposable()
    /**
     * Built once from the product and item id. For a purchase it is never called, because
     * fetchPage and checkForResumeVideos only use it for a Collection.
     */
    private val collectionApiClient = VimeoOTTApiClient.product(product).collection(item.id)
    
    /**
     * -1 means no target yet. setupWatchingOption replaces it while it is not positive, or
     * whenever a continue-watching video arrives.
     */
    var startWatchingTargetVideoId: Long = -1L
        private set
    
    /**
     * Stays -1 until the first resume request. Once a non-negative id is stored,
     * checkForResumeVideos sends nothing more.
     */
    var lastResumeRequestId: Long = -1L
    
    init {
        setPresenterSelector(presenter)
        // Added before any page loads, so it stays at index 0 and fetched rows go after it.
        setupDetailsOverviewRow()
    }

    override fun fetchPage(page: Int) {
        // Any other item type gives an empty stream, so no rows are added and doneLoadingPage is
        // not called for that page.
        val itemList = when (item) {
            is Collection -> collectionApiClient.items(page)
            is Purchase -> VimeoOTTApiClient.PurchaseApiClient.videos(item.id, item.getVideosUrl() ?: "", page).toFlowable()
            else -> Flowable.empty()
        }

        itemList.observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = { error ->
                            doneLoadingPage(page, FetchResult.Failed(error))
                        },
                        onNext = { listPage ->
                            if (listPage.total <= 0 && listPage.items.isEmpty()) return@subscribeBy
                            totalItems = listPage.total
                            
                            if (page == 1) {
                                // Only page 1 starts a resume check. With no video on it, the
                                // current target id is passed instead; at -1 that equals
                                // lastResumeRequestId, so no request is sent.
                                val firstVideo = listPage.items.firstOrNull { it is Video }
                                checkForResumeVideos(firstVideo?.id ?: startWatchingTargetVideoId)
                            }
                            
                            val videos = listPage.items.mapNotNull { it as? Video }
                            val rows = mutableListOf<Row>()
                            
                            if (videos.isNotEmpty()) {
                                // All videos of the collection share a single row with the id -777
                                val videoAdapter = findCardViewAdapterForRow(-777L)
                                if (videoAdapter != null) {
                                    if (page != 1) {
                                        // Later pages append, e.g. 20 held plus 20 new gives 40.
                                        // Page 1 replaces the list, so reloading it adds no
                                        // duplicates.
                                        videoAdapter.updateItems(videoAdapter.listItems + videos)
                                    } else {
                                        videoAdapter.updateItems(videos)
                                    }
                                } else {
                                    // On the first page with videos the row is created here and
                                    // added below with the other new rows.
                                    val header = HeaderItem(-777, VHXApplication.getString(R.string.video_title))
                                    val adapter = CardViewAdapter(context).also {
                                        it.listItems += videos
                                    }
                                    rows.add(ListRow(-777, header, adapter))
                                }
                                playlist = videos
                            }

                            rows += listPage.items.asSequence().mapNotNull { it as? Collection }.mapNotNull {
                                // A sub-collection whose row already exists maps to null and is
                                // dropped by mapNotNull, so refetched pages add no duplicate rows.
                                val adapter = findCardViewAdapterForRow(it.id)
                                if (adapter == null) {
                                    ListRow(it.id, HeaderItem(it.id, it.name), CollectionCardViewAdapter(context, product, it))
                                } else {
                                    null
                                }
                            }.toList()

                            // Rows are appended after the details row (the pages are observed
                            // on the UI thread), before doneLoadingPage below.
                            addAll(size(), rows)
                            doneLoadingPage(page, FetchResult.Success(items = listPage.items, page = page))
                }).addToContainer(disposables)
    }

    /**
     * Only reacts to the first ListRow in the list. That row is the videos row only when the first
     * page that added rows had videos.
     */
    override fun onFetchedItemsForRow(row: Row, items: List<Item>) {
        val videoRow = filterIsInstance<ListRow>().firstOrNull()
        if (videoRow == row) {
            items.firstOrNull { it is Video }?.let {
                checkForResumeVideos(it.id)
            }
            playlist = items.mapNotNull { it as? Video }
        }
    }

    /**
     * Example: with only the videos row, holding 40 against totalItems 60 gives true, and holding
     * 60 gives false. Any other mix of rows defers to the base class.
     */
    override fun hasMorePages(): Boolean {
        val listRows = filterIsInstance<ListRow>()
        // With only the videos row present, paging depends on how many videos it already holds
        return if (listRows.size == 1 && listRows.count { it.id == -777L } == 1) {
            (listRows.firstOrNull()?.adapter as? CardViewAdapter)?.listItems?.size?.let { it < totalItems } ?: false
        } else {
            super.hasMorePages()
        }
    }

    /**
     * Disposes each sub-collection row's adapter, then this adapter's own subscriptions.
     * CompositeDisposable.clear leaves the container usable for later additions.
     */
    fun dispose() {
        filterIsInstance<ListRow>().forEach {
            (it.adapter as? CollectionCardViewAdapter)?.dispose()
        }
        disposables.clear()
    }

    // region Methods 

    internal fun findCardViewAdapterForRow(rowId: Long): CardViewAdapter? =
            ((firstOrNull { it.id == rowId } as? ListRow)?.adapter as? CardViewAdapter)

    private fun setupDetailsOverviewRow() {
        add(0, VHXListItemDetailsOverviewRow(0, context, item))
    }
    
    /**
     * A negative id is ignored. A start-watching id only fills a target that is not yet positive,
     * while a continue-watching id always overwrites it. The two actions are always shown as
     * opposites.
     */
    private fun setupWatchingOption(isContinueWatching: Boolean, videoId: Long) {
        if (videoId < 0) return

        if (startWatchingTargetVideoId <= 0 || isContinueWatching) {
            startWatchingTargetVideoId = videoId
            detailsOverviewRow?.run {
                // Option 1 continues watching, option 2 starts watching
                setOptionVisibility(VHXListItemDetailsOverviewRow.ACTION_CONTINUE_WATCHING, isContinueWatching)
                setOptionVisibility(VHXListItemDetailsOverviewRow.ACTION_START_WATCHING, !isContinueWatching)
                notifyActionsChanged()
                onStartWatchingAvailable?.invoke()
            }
        }
    }

    internal fun checkForResumeVideos(firstVideoId: Long) {
        // Purchases never send a request. After one request stores a non-negative id, the
        // lastResumeRequestId check fails, so at most one resume call is made per adapter.
        if (item is Collection && item.id > 0 && lastResumeRequestId < 0 && lastResumeRequestId != firstVideoId) {
            lastResumeRequestId = firstVideoId
            collectionApiClient.resume()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        setupWatchingOption(false, lastResumeRequestId)
                    },
                    onSuccess = {
                        val video = it?.items?.firstOrNull()
                        when (video) {
                            // With no resume video, the id stored before the request becomes the
                            // start-watching target, the same fallback as on error.
                            null -> setupWatchingOption(false, lastResumeRequestId)
                            else -> setupWatchingOption(true, video.id)
                        }
                    }
                ).let { disposables.add(it) }
        }
    }

    // endregion Methods
}
