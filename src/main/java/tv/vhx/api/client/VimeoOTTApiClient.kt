package tv.vhx.api.client

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.RestClient
import tv.vhx.api.client.local.VimeoOTTLocalStorage
import tv.vhx.api.client.remote.VimeoOTTService
import tv.vhx.api.models.ItemListPage
import tv.vhx.api.models.Product
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.collection.CollectionTypes
import tv.vhx.api.models.collection.CollectionWithItems
import tv.vhx.api.models.item.Item
import tv.vhx.api.models.purchase.Purchase
import tv.vhx.api.models.purchase.PurchaseItem
import tv.vhx.api.models.video.DownloadStatus
import tv.vhx.api.models.video.OfflineVideo
import tv.vhx.api.models.video.Video
import tv.vhx.api.models.video.playstate.PlayState
import tv.vhx.api.models.video.subtitle.OfflineSubtitle
import tv.vhx.api.models.video.subtitle.Subtitle
import tv.vhx.branded.BrandedManager
import tv.vhx.watchlist.MyListManager

/**
 * The API of one channel: products, their collections and videos, the user's lists, purchases and
 * offline content. Answers are kept in the local database (VimeoOTTLocalStorage).
 */
object VimeoOTTApiClient {

    private const val CONTINUE_WATCHING_COLLECTION_ID = -1L
    private const val WATCHLIST_URI = "%s/me/watchlist?show_all=true&product=%s&per_page=500"

    private val productApiClients = ConcurrentHashMap<Long, ProductApiClient>()

    internal val service: VimeoOTTService
        get() = RestClient.create(VimeoOTTService::class.java)

    private val storage get() = VimeoOTTLocalStorage

    /** The client of a product; one per product id, so its My List state is shared. */
    fun product(product: Product): ProductApiClient = productApiClients.getOrPut(product.id) { ProductApiClient(product) }

    val offlineContentApi = OfflineContentApi()

    /** Forgets every offline video and subtitle (on an account switch); runs in the background. */
    fun clearOfflineContent() {
        Completable.fromAction { storage.database.offlineVideos().deleteAll() }
                .subscribeOn(Schedulers.io())
                .subscribe({}, {})
    }

    class ProductApiClient(val product: Product) {

        /** The product as the API's "product" parameter. */
        val productUri: String
            get() = BrandedManager.getProductURI(product.id)

        val myListManager: MyListManager by lazy { MyListManager(this) }

        val resumeManager = ResumeManager(this)

        val productRemoteAPIClient = ProductRemoteAPIClient(this)

        /** One page of the browse rows. */
        fun items(page: Int): Single<ItemListPage<Collection>> =
                service.browse(productUri, page)
                        .map { it.also { it.page = page; storage.saveItems(it.items) } }

        fun video(videoId: Long) = VideoApiClient(this, videoId)

        fun collection(collectionId: Long) = CollectionApiClient(this, collectionId, null)

        fun collection(collection: Collection) = CollectionApiClient(this, collection.id, collection)

        fun searchVideos(query: String): Single<ItemListPage<Item>> = service.searchVideos(query, productUri)

        fun searchCollections(query: String): Single<ItemListPage<Item>> = service.searchCollections(query, productUri)

        /** The stored videos of these ids, in their order; ids not stored are left out. */
        fun playlist(videoIds: List<Long>): Single<List<Video>> =
                storage.database.videos().getByIds(videoIds)
                        .map { videos -> videoIds.mapNotNull { id -> videos.firstOrNull { it.id == id } } }
                        .subscribeOn(Schedulers.io())
    }

    /** The "Continue watching" row. */
    class ResumeManager(private val productApiClient: ProductApiClient) {

        fun refreshContinueWatching(): Single<CollectionWithItems> =
                service.watching(productApiClient.productUri, null)
                        .map { page ->
                            storage.saveItems(page.items)
                            CollectionWithItems(Collection(
                                    id = CONTINUE_WATCHING_COLLECTION_ID,
                                    title = VHXApplication.getString(R.string.collection_continue_watching),
                                    type = CollectionTypes.DYNAMIC,
                                    links = tv.vhx.api.models.collection.CollectionLinks(items = "/me/watching?product=${productApiClient.productUri}"),
                                    itemsCount = page.total,
                                    videosCount = page.total), page)
                        }
                        .subscribeOn(Schedulers.io())
    }

    /** The user's My List on the server. */
    class ProductRemoteAPIClient(private val productApiClient: ProductApiClient) {

        val watchlist: Single<ItemListPage<Item>>
            get() = service.watchlist(String.format(WATCHLIST_URI, VHXApplication.preferences.baseUrl, productApiClient.productUri))

        /** Adds {"video": href} or {"collection": href}. */
        fun addToWatchList(params: Map<String, String>): Completable = service.addToWatchlist(params)

        fun removeFromWatchList(videoHref: String?, collectionHref: String?): Completable =
                service.removeFromWatchlist(videoHref, collectionHref)
    }

    class CollectionApiClient(val productApiClient: ProductApiClient, private val collectionId: Long, private val collection: Collection?) {

        private val itemsUrl: String
            get() = collection?.links?.items?.href.takeUnless { it.isNullOrBlank() }
                    ?: "/collections/$collectionId/items?product=${productApiClient.productUri}"

        fun get(): Single<Collection> =
                service.collection(collectionId, productApiClient.productUri)
                        .map { it.also { storage.saveItems(listOf(it)) } }

        /**
         * The first page is first emitted from the local cache, when it holds one (total -1); then
         * every page comes from the network and is cached.
         */
        fun items(page: Int = 1): Flowable<ItemListPage<Item>> {
            val network = service.items(itemsUrl, page)
                    .map { it.also { it.page = page; storage.saveChildren(collectionId, page, it.items) } }
                    .toFlowable()
            if (page != 1) return network
            val cached = Maybe.fromCallable<ItemListPage<Item>> {
                storage.children(collectionId).takeIf { it.isNotEmpty() }?.let { ItemListPage(total = -1, items = it) }
            }.onErrorComplete().subscribeOn(Schedulers.io()).toFlowable()
            return Flowable.concat(cached, network)
        }

        /** The collection's videos the user started, the one to resume first. */
        fun resume(): Single<ItemListPage<Video>> =
                service.watching(productApiClient.productUri, collection?.links?.self?.href ?: "/collections/$collectionId")
    }

    class VideoApiClient(private val productApiClient: ProductApiClient, private val videoId: Long) {

        /** The video with its files, subtitles and play state, all stored; the stored one when offline. */
        fun get(): Single<Video> =
                fetch().onErrorResumeNext { error: Throwable ->
                    if (error is IOException) storage.database.videos().get(videoId).onErrorResumeNext(Single.error(error)) else Single.error(error)
                }

        /** The video as the server has it now, stored. */
        fun fetch(): Single<Video> =
                service.video(videoId, productApiClient.productUri)
                        .map { it.also { storage.saveVideo(it, subtitlesOf(it)) } }

        fun subtitles(): Single<List<Subtitle>> =
                fetch().map { subtitlesOf(it) }
                        .onErrorResumeNext { error: Throwable ->
                            storage.database.subtitles().listByVideo(videoId).filter { it.isNotEmpty() }.switchIfEmpty(Single.error(error))
                        }

        /** The user's play state; the stored one when the server can't be reached. */
        fun playState(): Single<PlayState> =
                service.playState(videoId)
                        .map { it.also { it.videoId = videoId; storage.savePlayState(it) } }
                        .onErrorResumeNext { error: Throwable -> storage.database.playStates().get(videoId).onErrorResumeNext(Single.error(error)) }

        /** Sends the position (in milliseconds) of the video; runs by itself in the background. */
        fun updatePlayState(timecodeMs: Long, durationMs: Long): Disposable {
            val playState = PlayState(videoId, TimeUnit.MILLISECONDS.toSeconds(timecodeMs), TimeUnit.MILLISECONDS.toSeconds(durationMs))
            return service.updatePlayState(videoId, mapOf(
                    "timecode" to playState.timeCodeInSeconds,
                    "duration" to playState.durationInSeconds,
                    "platform" to playState.platform))
                    .onErrorReturnItem(playState)
                    .subscribeOn(Schedulers.io())
                    .subscribe({ storage.savePlayState(it.also { it.videoId = videoId }) }, {})
        }

        private fun subtitlesOf(video: Video): List<Subtitle> =
                (video.embedded?.subtitles.takeUnless { it.isNullOrEmpty() } ?: video.tracks?.subtitles.orEmpty())
                        .onEach { it.videoId = video.id }
    }

    /** The purchases (rentals, packages) of the signed-in user. */
    object PurchaseApiClient {

        fun getPurchases(): Single<List<Purchase>> =
                service.purchases(500)
                        .map { page -> page.items.also { storage.savePurchases(it) } }
                        .subscribeOn(Schedulers.io())

        fun getPurchasesCount(): Single<Int> = getPurchases().map { it.size }

        /** The stored purchases that have expired. */
        fun getExpiredPurchases(): Single<List<Purchase>> =
                storage.database.purchases().all().map { list -> list.filter { it.isExpired() } }.subscribeOn(Schedulers.io())

        /** The stored items (videos) of a purchase. */
        fun getPurchaseInfos(purchaseId: Long): Single<List<PurchaseItem>> =
                storage.database.purchaseInfos().getForPurchase(purchaseId).subscribeOn(Schedulers.io())

        fun deletePurchase(purchaseId: Long): Completable =
                Completable.fromAction { storage.database.purchases().delete(purchaseId) }.subscribeOn(Schedulers.io())

        fun getPurchase(purchaseId: Long): Single<Purchase> =
                service.purchase(purchaseId)
                        .onErrorResumeNext { error: Throwable -> storage.database.purchases().get(purchaseId).onErrorResumeNext(Single.error(error)) }

        /** A page of a purchase's videos, from the purchase's videos link. */
        fun videos(purchaseId: Long, videosUrl: String, page: Int): Single<ItemListPage<Video>> =
                service.purchaseVideos(videosUrl, page)
                        .map { it.also { it.page = page; storage.savePurchaseVideos(purchaseId, it.items) } }
    }

    /** Videos downloaded for offline playback and their subtitles (local only). */
    class OfflineContentApi internal constructor() {

        private val offlineVideos get() = storage.database.offlineVideos()
        private val offlineSubtitles get() = storage.database.offlineSubtitles()

        fun get(videoId: Long): Maybe<OfflineVideo> = offlineVideos.get(videoId).subscribeOn(Schedulers.io())

        fun getByDownloadId(downloadId: Long): Single<OfflineVideo> = offlineVideos.getByDownloadId(downloadId).subscribeOn(Schedulers.io())

        val incompleteVideos: Single<List<OfflineVideo>>
            get() = offlineVideos.incomplete(DownloadStatus.COMPLETED.code).subscribeOn(Schedulers.io())

        fun getSubtitles(videoId: Long): Single<List<OfflineSubtitle>> =
                offlineSubtitles.getByOfflineVideoId(videoId).subscribeOn(Schedulers.io())

        /** Stores a new offline video (replacing one of the same id with its subtitles). Blocking. */
        fun save(offlineVideo: OfflineVideo) = offlineVideos.save(offlineVideo)

        /** Stores the state of an offline video already stored. Blocking. */
        fun update(offlineVideo: OfflineVideo) = offlineVideos.update(offlineVideo)

        /** Blocking. */
        fun save(offlineSubtitle: OfflineSubtitle) = offlineSubtitles.save(offlineSubtitle)

        /** Forgets an offline video and its subtitles. Blocking. */
        fun delete(videoId: Long) = offlineVideos.delete(videoId)
    }
}
