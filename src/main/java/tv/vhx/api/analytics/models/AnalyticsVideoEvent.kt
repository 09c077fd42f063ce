package tv.vhx.api.analytics.models

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

/**
 * A playback event (start, progress, end ...) waiting in the database to be sent.
 */
@Entity(tableName = "video_events")
data class AnalyticsVideoEvent(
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
        var seconds: Long = 0,
        var videoId: Long = 0,
        var currentSrc: String = "",
        var currentType: String = "",
        var currentSubtitle: String = "",
        var timecode: Long = 0,
        var duration: Long = 0,
        var isDrm: Boolean = false,
        var isFullscreen: Boolean = false,
        var isLive: Boolean = false,
        var isTrailer: Boolean = false,
        var isChromecast: Boolean = false
)
