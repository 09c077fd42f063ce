/*
 * Groups the status strings of a live stream as constants on an abstract holder.
 */
package tv.vhx.api.models.video

abstract class LiveStatus {
    companion object {
        const val STARTED = "started"
        const val PENDING = "pending"
        const val ENDED = "ended"
        const val DISCONNECTED = "disconnected"
    }
}
