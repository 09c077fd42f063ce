package tv.vhx.api.analytics.models

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

/**
 * An app event (a view, a tap, a sign-in ...) waiting in the database to be sent.
 */
@Entity(tableName = "platform_events")
data class AnalyticsPlatformEvent(
        @PrimaryKey(autoGenerate = true) var id: Long = 0,
        var timestamp: Long = System.currentTimeMillis(),
        var name: String = "",
        var type: String = "",
        var platformId: Long = 0,
        var userId: String = "",
        var deviceId: String = "",
        var sessionId: String = "",
        var device: String = "",
        var platform: String = "",
        var platformVersion: String = "",
        var view: String = "",
        var productId: Long = 0,
        var videoId: Long? = null,
        var subscriptionId: String? = null
)
