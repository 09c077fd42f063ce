/*
 * Manages the user's "My List" watchlist: a locally stored collection record under a fixed
 * placeholder id, its saved items, and an in-memory cache of items used for quick membership
 * checks. getCollection builds or repairs the stored record so that its links point at the remote
 * watchlist endpoint. refreshMyList replaces the stored items and the cache with the server's
 * list. addToWatchlist and removeFromWatchlist change the server first, then local storage, and
 * update the cache and analytics only after both succeed.
 */
package tv.vhx.watchlist

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.client.local.VimeoOTTLocalStorage
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.collection.CollectionLinks
import tv.vhx.api.models.collection.CollectionWithItems
import tv.vhx.api.models.item.Item
import tv.vhx.api.models.video.Video

class MyListManager(private val productApiClient: VimeoOTTApiClient.ProductApiClient) {

    companion object {

        /**
         * Id under which the My List collection is stored locally and which the default collection
         * record is given.
         */
        const val MY_LIST_COLLECTION_FAKE_ID = -2L

        private const val PRODUCT_URI = "https://api.ott.example/products/%d"
        private const val WATCHLIST_URI = "%s/me/watchlist?show_all=true&product=%s&per_page=500"
    }

    private val collectionStorage = VimeoOTTLocalStorage.CollectionStorage(MY_LIST_COLLECTION_FAKE_ID)
    /**
     * Filled by refreshMyList and kept in step by add and remove; before the first refresh, every
     * isOnMyList check returns false.
     */
    private val cache = ConcurrentHashMap<Long, Item>()

    fun getCollection(): Single<Collection> {
        val productUri = String.format(Locale.US, PRODUCT_URI, productApiClient.product.id)
        val watchlistUri = String.format(Locale.US, WATCHLIST_URI, VHXApplication.preferences.baseUrl, productUri)

        // If reading the stored record fails, a default one with dynamic type and watchlist links
        // is saved and used instead.
        return collectionStorage.get()
                .onErrorResumeNext(Function<Throwable, Single<Collection>> {
                    collectionStorage.save(Collection(
                            id = MY_LIST_COLLECTION_FAKE_ID,
                            title = VHXApplication.getString(R.string.lists_my_list),
                            slug = VHXApplication.getString(R.string.my_list_slug),
                            type = "dynamic",
                            links = CollectionLinks(watchlistUri, watchlistUri, watchlistUri)))
                })
                .flatMap {
                    val uri = it.links.items?.href
                    // A stored record with a blank items link, no slug or a playlist type is
                    // rewritten with the current watchlist links; otherwise it is returned
                    // unchanged.
                    if (uri.isNullOrBlank() || it.slug == null || it.type == "playlist") {
                        collectionStorage.save(it.copy(
                                slug = VHXApplication.getString(R.string.my_list_slug),
                                type = "dynamic",
                                links = CollectionLinks(watchlistUri, watchlistUri, watchlistUri)))
                    } else {
                        Single.just(it)
                    }
                }
    }

    fun refreshMyList(): Single<CollectionWithItems> {
        // Stored items are cleared before the fetch, so a failed request leaves no local items
        // while the cache keeps its old entries.
        return collectionStorage.clearItems()
                .andThen(productApiClient.productRemoteAPIClient.watchlist)
                .flatMap {
                    cache.clear()
                    it.items.forEach { cache[it.id] = it }
                    collectionStorage.saveItems(it)
                }.flatMap {
                    getCollection().map { collection -> CollectionWithItems(collection, it) }
                }
                .subscribeOn(Schedulers.io())
    }

    fun isOnMyList(item: Item): Boolean {
        return cache.containsKey(item.id)
    }

    fun isOnMyList(itemId: Long): Boolean {
        return cache.containsKey(itemId)
    }

    fun addToWatchlist(item: Item): Completable {
        val map = HashMap<String, String>()
        // Only videos and collections get a key; any other item type sends an empty map.
        when (item) {
            is Video -> map["video"] = item.links.self.href ?: ""
            is Collection -> map["collection"] = item.links.self?.href ?: ""
        }
        // The local add runs only after the remote call completes, and the cache and analytics
        // change only when both succeed.
        return productApiClient.productRemoteAPIClient.addToWatchList(map).concatWith(collectionStorage.addItem(item))
                .doOnComplete {
                    cache[item.id] = item
                    // Analytics take a collection's id as the second argument, or 0 there and a
                    // video's id as the third.
                    when (item) {
                        is Collection -> AnalyticsClient.sendMyListEvent(AnalyticsClient.Event.ADD_MY_LIST, item.id, null)
                        is Video -> AnalyticsClient.sendMyListEvent(AnalyticsClient.Event.ADD_MY_LIST, 0, item.id)
                    }
                }
    }

    fun removeFromWatchlist(item: Item): Completable {
        // A video passes only its own href and a collection only its own, with null for the other;
        // local deletion follows the remote removal, and the cache entry is dropped only after
        // both complete.
        return productApiClient.productRemoteAPIClient.removeFromWatchList((item as? Video)?.links?.self?.href, (item as? Collection)?.links?.self?.href).concatWith(collectionStorage.deleteItem(item))
                .doOnComplete {
                    cache.remove(item.id)
                    when (item) {
                        is Collection -> AnalyticsClient.sendMyListEvent(AnalyticsClient.Event.RM_MY_LIST, item.id, null)
                        is Video -> AnalyticsClient.sendMyListEvent(AnalyticsClient.Event.RM_MY_LIST, 0, item.id)
                    }
                }
    }
}
