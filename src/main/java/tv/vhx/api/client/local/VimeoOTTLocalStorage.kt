package tv.vhx.api.client.local

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.Date
import tv.vhx.api.models.ItemListPage
import tv.vhx.api.models.Product
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.collection.CollectionEmbedded
import tv.vhx.api.models.item.Item
import tv.vhx.api.models.item.ItemRelationship
import tv.vhx.api.models.purchase.Purchase
import tv.vhx.api.models.purchase.PurchaseItem
import tv.vhx.api.models.video.Video
import tv.vhx.api.models.video.playstate.PlayState
import tv.vhx.api.models.video.subtitle.Subtitle
import tv.vhx.util.Branded

/**
 * The local cache of what the API answered, in the app's one database. Room refuses queries on the
 * main thread, so every read and write here runs on a background thread.
 */
object VimeoOTTLocalStorage {

    /** Positions of a cached list leave room for this many items per page. */
    private const val PAGE_POSITIONS = 10_000

    internal val database: VimeoOttDatabase by lazy { VimeoOttDatabase.create() }

    /** The stored product of this channel; null when none is stored. Blocks the caller. */
    val product: Product?
        get() = database.products().get(Branded.id).toMaybe().onErrorComplete().subscribeOn(Schedulers.io()).blockingGet()

    fun withProduct(product: Product) = ProductStore(product)

    class ProductStore(private val product: Product) {
        /** Blocks the caller until the product is stored. */
        fun store() {
            Completable.fromAction { database.products().save(product) }.subscribeOn(Schedulers.io()).blockingAwait()
        }
    }

    /** The cached items of one collection (e.g. My List). */
    class CollectionStorage(private val collectionId: Long) {

        fun get(): Single<Collection> = database.collections().get(collectionId).subscribeOn(Schedulers.io())

        fun save(collection: Collection): Single<Collection> =
                Single.fromCallable { saveItems(listOf(collection)); collection }.subscribeOn(Schedulers.io())

        fun clearItems(): Completable =
                Completable.fromAction { database.items().deleteChildren(collectionId, ItemRelationship.TYPE_COLLECTION) }.subscribeOn(Schedulers.io())

        fun saveItems(page: ItemListPage<Item>): Single<ItemListPage<Item>> =
                Single.fromCallable { saveChildren(collectionId, 1, page.items); page }.subscribeOn(Schedulers.io())

        /** Adds the item after the collection's last one. */
        fun addItem(item: Item): Completable = Completable.fromAction {
            transaction {
                saveItems(listOf(item))
                val position = (database.items().maxPosition(collectionId, ItemRelationship.TYPE_COLLECTION) ?: -1) + 1
                database.items().save(ItemRelationship(collectionId, item.id, ItemRelationship.TYPE_COLLECTION, typeOf(item), position))
            }
        }.subscribeOn(Schedulers.io())

        fun deleteItem(item: Item): Completable = Completable.fromAction {
            database.items().deleteChild(collectionId, ItemRelationship.TYPE_COLLECTION, item.id, typeOf(item))
        }.subscribeOn(Schedulers.io())
    }

    private inline fun transaction(crossinline block: () -> Unit) = database.runInTransaction(Runnable { block() })

    private fun typeOf(item: Item) = if (item is Video) ItemRelationship.TYPE_VIDEO else ItemRelationship.TYPE_COLLECTION

    /** Stores videos and collections (others are not cached). Blocking. */
    internal fun saveItems(items: List<Item>) = transaction {
        items.forEach { item ->
            when (item) {
                is Video -> saveVideoRow(item)
                is Collection -> {
                    database.collections().save(item)
                    item.embedded?.let { embedded ->
                        embedded.trailer?.let { saveVideoRow(it) }
                        database.collectionsEmbedded().save(CollectionEmbedded(collectionId = item.id, trailerId = item.trailerId))
                    }
                }
            }
        }
    }

    /** Inserts or updates the row: a REPLACE would cascade to the video's subtitles, files and play state. */
    private fun saveVideoRow(video: Video) {
        database.videos().insert(video)
        database.videos().update(video)
        video.playState?.let { savePlayState(it.also { it.videoId = video.id }) }
    }

    /** Stores a video with its subtitles and files. Blocking. */
    internal fun saveVideo(video: Video, subtitles: List<Subtitle>) = transaction {
        saveVideoRow(video)
        database.subtitles().deleteByVideo(video.id)
        database.subtitles().save(*subtitles.toTypedArray())
        database.videoFiles().deleteByVideo(video.id)
        database.videoFiles().save(*video.embedded?.files.orEmpty().onEach { it.videoId = video.id }.toTypedArray())
    }

    /** Stores a play state when its video is stored (the row needs it). Blocking. */
    internal fun savePlayState(playState: PlayState) {
        if (database.videos().getByIds(listOf(playState.videoId)).blockingGet().isNotEmpty()) {
            database.playStates().save(playState)
        }
    }

    /** Stores one page of a parent's items in their order; the first page replaces the old list. Blocking. */
    internal fun saveChildren(parentId: Long, page: Int, items: List<Item>) = transaction {
        saveItems(items)
        if (page == 1) database.items().deleteChildren(parentId, ItemRelationship.TYPE_COLLECTION)
        val start = (page - 1) * PAGE_POSITIONS
        database.items().save(*items.filter { it is Video || it is Collection }.mapIndexed { index, item ->
            ItemRelationship(parentId, item.id, ItemRelationship.TYPE_COLLECTION, typeOf(item), start + index)
        }.toTypedArray())
    }

    /** The stored items of a parent, in their order. Blocking. */
    internal fun children(parentId: Long): List<Item> {
        val relationships = database.items().getChildren(parentId, ItemRelationship.TYPE_COLLECTION).blockingGet()
        val videos = database.videos().getByIds(relationships.filter { it.childType == ItemRelationship.TYPE_VIDEO }.map { it.childId })
                .blockingGet().associateBy { it.id }
        val collections = database.collections().getByIds(relationships.filter { it.childType == ItemRelationship.TYPE_COLLECTION }.map { it.childId })
                .blockingGet().associateBy { it.id }
        return relationships.mapNotNull { if (it.childType == ItemRelationship.TYPE_VIDEO) videos[it.childId] else collections[it.childId] }
    }

    /** Stores purchases, keeping the items already stored for them (a REPLACE would cascade to them). Blocking. */
    internal fun savePurchases(purchases: List<Purchase>) = transaction {
        val items = purchases.flatMap { database.purchaseInfos().getForPurchase(it.id).blockingGet() }
        database.purchases().save(*purchases.onEach { it.lastApiSync = Date() }.toTypedArray())
        database.purchaseInfos().saveItems(*items.toTypedArray())
    }

    /** Stores the videos of a purchase as its items, when the purchase is stored. Blocking. */
    internal fun savePurchaseVideos(purchaseId: Long, videos: List<Video>) = transaction {
        saveItems(videos)
        if (database.purchases().get(purchaseId).toMaybe().onErrorComplete().blockingGet() != null) {
            database.purchaseInfos().saveItems(*videos.map { PurchaseItem(purchaseId, it.id) }.toTypedArray())
        }
    }
}
