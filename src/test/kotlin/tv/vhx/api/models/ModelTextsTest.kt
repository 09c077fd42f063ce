/*
 * These tests check two model helpers under Robolectric: Purchase.appendExpirationDateTo, applied
 * to a text and to null, and isLiveOrPending, applied to three live statuses.
 */
package tv.vhx.api.models

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.vhx.api.models.purchase.Purchase
import tv.vhx.api.models.video.Video
import tv.vhx.api.models.video.isLiveOrPending

/** What the models tell the screens: a purchase's expiry note, a live stream's state. */
@RunWith(RobolectricTestRunner::class)
class ModelTextsTest {

    @Test
    fun purchaseWithoutExpiryKeepsItsText() {
        // A purchase with no expiry returns the text unchanged, and a null text becomes an empty
        // string.
        assertEquals(listOf("2 videos", ""), listOf("2 videos", null).map { Purchase().appendExpirationDateTo(it).toString() })
    }

    @Test
    fun liveStreamIsLiveOrPendingUntilItEnds() {
        // Of these statuses, only "ended" makes a live stream stop counting as live or pending.
        val states = listOf("pending", "started", "ended").map { Video(isLiveStream = true, liveStatus = it).isLiveOrPending() }
        assertEquals(listOf(true, true, false), states)
    }
}
