/*
 * Turns the purchase API calls into Rx types: it builds a local collection holding every purchase,
 * deletes expired purchases along with their downloaded files, and answers whether a video is in
 * the cached list of purchase videos. getPurchasesCollection and hasPurchases only map the
 * client's Single streams, so nothing runs until a subscriber subscribes. deleteExpiredPurchases
 * makes blocking calls inside one Completable that runs on the io scheduler. Both isPurchaseVideo
 * overloads read the shared lastPurchaseVideosFetch field, so their answers change whenever some
 * caller reassigns it.
 */
package tv.vhx.tvod

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.ItemListPage
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.collection.CollectionWithItems
import tv.vhx.api.models.item.Item
import tv.vhx.api.models.video.OfflineVideo
import tv.vhx.api.models.video.Video
import tv.vhx.extension.debugLog
import tv.vhx.util.download.manager.DLManager
import tv.vhx.util.download.manager.offlineContentApi

object PurchaseManager {

    /**
     * Id of the collection that getPurchasesCollection builds locally, with no server-side
     * collection behind it.
     */
    const val PURCHASE_COLLECTION_FAKE_ID = -3L
    /**
     * The videos of the purchase last opened (PurchaseAdapter); null until one is opened, and then
     * isPurchaseVideo answers false for every id.
     */
    var lastPurchaseVideosFetch: List<Video>? = null

    /**
     * Wraps the whole purchase list in one page, so 5 purchases give itemsCount, videosCount,
     * total and limit all equal to 5, and videosCount counts every item whatever its type.
     */
    fun getPurchasesCollection(): Single<CollectionWithItems> {
        return VimeoOTTApiClient.PurchaseApiClient.getPurchases().map {
            val collection = Collection(
                    id = PURCHASE_COLLECTION_FAKE_ID,
                    title = VHXApplication.getString(R.string.lists_purchases),
                    itemsCount = it.size,
                    videosCount = it.size
            )

            val itemsPage = ItemListPage(
                total = it.size,
                limit = it.size,
                items = it)

            CollectionWithItems(
                collection = collection,
                items = itemsPage)
        }
    }

    /**
     * Fetches expired purchases, then each purchase's item infos, removes the download files for
     * those items, and only then deletes the purchases themselves; an empty list completes with no
     * further calls, and any failing request outside the guarded lookup errors the Completable and
     * stops the remaining steps.
     */
    fun deleteExpiredPurchases(): Completable {
        return Completable.fromAction {
            val purchases = VimeoOTTApiClient.PurchaseApiClient.getExpiredPurchases().blockingGet()
            debugLog("${purchases.size} Expired Purchases found")

            if (purchases.isNotEmpty()) {
                val purchaseInfos = purchases.map {
                    // One blocking request per purchase, made one after another.
                    VimeoOTTApiClient.PurchaseApiClient.getPurchaseInfos(it.id).blockingGet()
                }
                debugLog("${purchaseInfos.size} Expired Purchase items found")
                val purchaseItems = purchaseInfos.flatten()

                // Items that are not downloaded (or fail to load) are skipped
                val offlineVideos = purchaseItems
                    .mapNotNull {
                        try {
                            // A failed cast to OfflineVideo is caught too, so such items are
                            // skipped like missing downloads.
                            offlineContentApi.get(it.itemId).blockingGet() as OfflineVideo
                        } catch (ex: Exception) { null }
                    }

                offlineVideos.forEach {
                    debugLog("Deleting OfflineVideo: ${it.id}")
                    DLManager.removeDownloadFiles(it)
                }

                // Runs after the files are removed, and a failed delete leaves the later purchases
                // in place.
                purchases.forEach {
                    debugLog("Deleting Purchase: ${it.id}")
                    VimeoOTTApiClient.PurchaseApiClient.deletePurchase(it.id).blockingAwait()
                }
            }
        }.subscribeOn(Schedulers.io())
    }

    fun isPurchaseVideo(videoId: Long): Boolean {
        return lastPurchaseVideosFetch?.any { it.id == videoId } ?: false
    }

    /**
     * Null and any Item that is not a Video give false before the cached list is consulted.
     */
    fun isPurchaseVideo(item: Item?): Boolean {
        return if (item is Video) {
            lastPurchaseVideosFetch?.any { it.id == item.id } ?: false
        } else {
            false
        }
    }

    fun hasPurchases(): Single<Boolean> {
        // A count of 0 maps to false.
        return VimeoOTTApiClient.PurchaseApiClient.getPurchasesCount().map { it > 0 }
    }

}
