/*
 * Shows search results for a product on a TV screen as up to two rows of cards, one for videos and
 * one for collections. Calling search runs both API searches together on the io scheduler and zips
 * them into one pair, which is handled on the main thread. That handler fills or empties each row
 * and reports the outcome through onSearchStateChangedCallback. Each row is created and added the
 * first time its getter is read.
 */
package tv.vhx.tv.search

import android.annotation.SuppressLint
import android.content.Context
import android.support.v17.leanback.widget.HeaderItem
import android.support.v17.leanback.widget.ListRow
import android.support.v17.leanback.widget.ListRowPresenter
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.ItemListPage
import tv.vhx.api.models.Product
import tv.vhx.api.models.item.Item
import tv.vhx.tv.utils.CardViewAdapter
import tv.vhx.tv.utils.TypedArrayAdapter

/**
 * These values are used both as the row id and as the header id, so the getters below can find an
 * existing row again.
 */
private const val ID_VIDEO = 1L
private const val ID_COLLECTION = 2L

@Suppress("MemberVisibilityCanBePrivate")
@SuppressLint("CheckResult")
class TvSearchAdapter(
    val context: Context,
    val product: Product
) : TypedArrayAdapter<ListRow>(ListRowPresenter()) {

    var lastQuery: String? = null
        private set

    private var loadItemsDisposable: Disposable? = null
    var onSearchStateChangedCallback: ((state: SearchState) -> Unit)? = null

    /**
     * Reading this adds the row if it is missing. The handler reads videoRow first, so on the
     * first result the video row comes before the collection row.
     */
    val videoRow: ListRow
        get() = iterator().asSequence().find { row -> row.id == ID_VIDEO } ?: ListRow(
            ID_VIDEO,
            HeaderItem(ID_VIDEO, context.getString(R.string.video_title)),
            CardViewAdapter(context, true, false)).also { newRow -> add(newRow) }

    val collectionRow: ListRow
        get() = iterator().asSequence().find { row -> row.id == ID_COLLECTION } ?: ListRow(
            ID_COLLECTION,
            HeaderItem(ID_COLLECTION, context.getString(R.string.collection_title)),
            CardViewAdapter(context, true, false)).also { newRow -> add(newRow) }

    /**
     * A page with null or empty items clears that row and sets a "no results" header, so stale
     * cards from an earlier query never stay visible.
     */
    private val onNextConsumer = Consumer { dataPair: Pair<ItemListPage<Item>, ItemListPage<Item>> ->
        val videos = dataPair.first.let { page ->
            if (page.items.isNullOrEmpty()) null else page.items
        }

        if (videos != null) {
            (videoRow.adapter as? CardViewAdapter)?.updateItems(videos)
            videoRow.headerItem = HeaderItem(ID_VIDEO, context.getString(R.string.video_title))
        } else {
            (videoRow.adapter as? CardViewAdapter)?.updateItems(listOf())
            videoRow.headerItem =
                HeaderItem(ID_VIDEO, context.getString(R.string.tv_no_video_search))
        }

        val collections = dataPair.second.let { page ->
            if (page.items.isNullOrEmpty()) null else page.items
        }

        if (collections != null) {
            (collectionRow.adapter as? CardViewAdapter)?.updateItems(collections)
            collectionRow.headerItem =
                HeaderItem(ID_COLLECTION, context.getString(R.string.collection_title))
        } else {
            (collectionRow.adapter as? CardViewAdapter)?.updateItems(listOf())
            collectionRow.headerItem = HeaderItem(ID_COLLECTION,
                context.getString(R.string.tv_no_collection_search))
        }

        // Headers were swapped rather than rows, so every row is marked changed to redraw them.
        VHXApplication.uiHandler.post { notifyArrayItemRangeChanged(0, size()) }

        // NO_RESULTS is reported only when both searches came back empty; one non-empty page
        // counts as RESULTS.
        if (dataPair.first.items.isNullOrEmpty() && dataPair.second.items.isNullOrEmpty()) {
            onSearchStateChangedCallback?.invoke(SearchState.NO_RESULTS)
        } else {
            onSearchStateChangedCallback?.invoke(SearchState.RESULTS)
        }
    }

    /**
     * Reached when the collection search fails, because a failed video search is turned into an
     * empty page upstream.
     */
    private val onErrorConsumer = Consumer { error: Throwable ->
        error.printStackTrace()
        onSearchStateChangedCallback?.invoke(SearchState.ERROR)
    }

    init {
        onSearchStateChangedCallback?.invoke(SearchState.NO_RESULTS)
    }

    /**
     * Repeating the last query or passing a blank one does nothing unless force is true, and force
     * skips the blank check as well.
     */
    fun search(
        query: String,
        force: Boolean = false
    ) {
        if ((query.isNotBlank() && query != lastQuery) || force) {
            // A search still on its way is dropped, so its results can't replace the new ones.
            loadItemsDisposable?.dispose()
            loadItemsDisposable = zippedSearchObservable(query)
                .doOnSubscribe { onSearchStateChangedCallback?.invoke(SearchState.SEARCHING) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNextConsumer, onErrorConsumer)
        }
    }

    fun destroy() {
        loadItemsDisposable?.dispose()
    }

    private fun zippedSearchObservable(query: String): Single<Pair<ItemListPage<Item>, ItemListPage<Item>>> {
        // Set before the results arrive, so a failed query is not run again by search(query)
        // unless force is passed.
        lastQuery = query

        val client = VimeoOTTApiClient.product(product)
        return Single.zip(
            client.searchVideos(query).onErrorReturn { ItemListPage() },
            client.searchCollections(query),
            BiFunction { videos: ItemListPage<Item>, collections: ItemListPage<Item> -> videos to collections })
            .subscribeOn(Schedulers.io())
    }

    enum class SearchState {
        NO_RESULTS,
        SEARCHING,
        RESULTS,
        ERROR
    }
}
