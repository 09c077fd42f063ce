package tv.vhx.tv.collections

import android.arch.persistence.room.EmptyResultSetException
import android.content.Context
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.ItemListPage
import tv.vhx.api.models.Product
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.collection.formattedCount
import tv.vhx.api.models.item.Item
import tv.vhx.api.models.purchase.Purchase
import tv.vhx.extension.addToContainer
import tv.vhx.tv.utils.CardViewAdapter
import tv.vhx.tvod.PurchaseManager

/**
 * Loads the cards for one Item page by page; totalElements stays -1 until a page reports its
 * total.
 */
class CollectionCardViewAdapter(
        context: Context,
        product: Product,
        val item: Item,
        showProgress: Boolean = true,
        maxCells: Int = -1
) : CardViewAdapter(context, showProgress = showProgress, initMaxCells = maxCells) {
    private val product = product

    private var currentPage = 0
    var totalElements = -1
        private set
    private var isFetchingPage = false
    private var onFetchItemsListener: OnFetchItemsListener? = null
    private var loadedFirstItems = false

    private val disposables = CompositeDisposable()

    override fun get(position: Int): Any? {
        val item = super.get(position)
        // String cells become a label once the total is positive: empty for id -3, the formatted
        // count for a Collection, otherwise null.
        if (item is String && totalElements > 0) {
            return when {
                this.item.id == -3L -> ""
                this.item is Collection -> (this.item as Collection).formattedCount
                else -> null
            }
        }

        return item
    }

    fun dispatchFirstLoad(onFetchItemsListener: OnFetchItemsListener? = null) {
        // Does nothing once any page has arrived.
        if (!loadedFirstItems) {
            fetchNextPage(onFetchItemsListener)
        }
    }

    fun fetchItems(onFetchItemsListener: OnFetchItemsListener? = null) {
        // Resetting to an unknown total lets hasMorePages allow the fetch, but a fetch already in
        // flight still blocks it.
        listItems = listOf()
        totalElements = -1
        currentPage = 0
        fetchNextPage(onFetchItemsListener)
    }

    fun fetchNextPage(onFetchItemsListener: OnFetchItemsListener? = null) {
        // The callbacks below report to the listener passed in this call, not to this field.
        this.onFetchItemsListener = onFetchItemsListener

        if (!isFetchingPage && hasMorePages()) {
            isFetchingPage = true

            val nextPage = currentPage + 1

            val flowable = when (val item = item) {
                is Collection -> {
                    when (item.id) {
                        -3L -> {
                            // Id -3 reads the whole list from PurchaseManager, whatever page is
                            // asked for.
                            PurchaseManager.getPurchasesCollection()
                                    .map { it.items }
                                    .toFlowable()
                        }
                        else -> {
                            VimeoOTTApiClient.product(product).collection(item)
                                    .items(nextPage)
                        }
                    }
                }
                is Purchase -> {
                    item.run {
                        VimeoOTTApiClient.PurchaseApiClient.videos(id, getVideosUrl()
                                ?: "", nextPage)
                                .toFlowable()
                    }
                }
                else -> {
                    // An empty Flowable never calls onNext, so isFetchingPage stays true and no
                    // later fetch starts.
                    Flowable.empty()
                }
            }

            flowable.observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                            onError = { throwable ->
                                isFetchingPage = false

                                if (throwable !is EmptyResultSetException) {
                                    onFetchItemsListener?.onError(throwable)
                                }
                            },
                            onNext = { itemListPage: ItemListPage<out Item> ->
                                if (nextPage == 1 && itemListPage.total >= 0) {
                                    updateItems(itemListPage.items)
                                } else {
                                    listItems += itemListPage.items
                                }

                                currentPage = nextPage

                                if (itemListPage.total >= 0) {
                                    isFetchingPage = false

                                    onFetchItemsListener?.onItemsLoaded()
                                }

                                totalElements = itemListPage.total
                                loadedFirstItems = true

                                if (currentPage == 1) {
                                    notifyChanged()
                                } else {
                                    // After a 10-item page brings the list to 30, cells 20 to 29
                                    // are inserted.
                                    notifyItemRangeInserted(listItems.size - itemListPage.items.size,
                                            itemListPage.items.size)
                                }
                            }
                    )
                    .addToContainer(disposables)
        }
    }

    fun dispose() {
        // clear() keeps the container usable, so fetches after this still register.
        disposables.clear()
    }

    /**
     * With a total of 25 and 20 items loaded this is true; an unknown total also counts as more
     * pages.
     */
    private fun hasMorePages() = totalElements < 0 || listItems.size < totalElements

    override fun equals(other: Any?): Boolean {
        // Two adapters are equal when their items share an id.
        return other != null && other is CollectionCardViewAdapter
                && other.item.id == item.id
    }

    override fun hashCode(): Int {
        // Built from the item id alone, as equals is.
        return item.id.hashCode()
    }

    interface OnFetchItemsListener {
        fun onItemsLoaded()
        fun onError(error: Throwable)
    }
}
