/*
 * Room result that pairs a purchase with the Video rows whose id equals the purchase's id.
 */
package tv.vhx.api.models.purchase

import android.arch.persistence.room.Embedded
import android.arch.persistence.room.Relation

import tv.vhx.api.models.video.Video

class PurchaseInfo {
    @Embedded lateinit var purchase: Purchase

    @Relation(parentColumn = "id",
            entityColumn = "id",
            entity = Video::class)
    lateinit var videos: List<Video>
}
