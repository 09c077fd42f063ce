package tv.vhx.firebase

import android.os.Bundle

private const val LAUNCH_VIDEO_EXTRA = "LaunchVideoExtra"
private const val LAUNCH_COLLECTION_EXTRA = "LaunchCollectionExtra"

/** Payload keys of a push notification and the launch extras they become. */
private val payloadKeys = mapOf("video_id" to LAUNCH_VIDEO_EXTRA, "collection_id" to LAUNCH_COLLECTION_EXTRA)

/**
 * Turns a push notification's payload into launch extras: "video_id" becomes "LaunchVideoExtra" and
 * "collection_id" becomes "LaunchCollectionExtra", as Longs. The given Bundle itself is changed,
 * because the caller reads the ids from it, and it is returned.
 */
fun parseNotificationData(extras: Bundle): Bundle {
    for ((key, extra) in payloadKeys) {
        val id = when (val value = extras.get(key)) {
            is Number -> value.toLong()
            is String -> value.trim().toLongOrNull()
            else -> null
        }
        if (id != null && id > 0) extras.putLong(extra, id)
    }
    return extras
}
