/*
 * Adds display and status helpers to Video: parent name, content type, live state, and localized
 * duration text combined with the creation date. The duration string resource is chosen by the
 * size of the duration, and the date is dropped when the hide_date_added flag is set.
 */
package tv.vhx.api.models.video

import com.valrebex.player.vhx.model.VHXVideoInfo

import java.util.concurrent.TimeUnit

import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.util.DateUtils

val Video.parentName: String
    get() = metadata?.parentName.orEmpty()

val Video.contentType: String
    get() = metadata?.contentType ?: "video"

fun Video.isLiveOrPending(): Boolean {
    // Only live streams count, and any status that does not parse to ENDED returns true.
    return if (isLiveStream) {
        VHXVideoInfo.LiveStatus.fromString(liveStatus) != VHXVideoInfo.LiveStatus.ENDED
    } else {
        false
    }
}

val Video.formattedDurationAndDate: String
    get() {
        val date = DateUtils.getFormattedDate(createdAt)
        return if (VHXApplication.getBoolean(R.bool.hide_date_added)) {
            formattedDuration
        } else {
            // Without a duration, the date is dropped too and the result is an empty string.
            formattedDuration?.let { "$it • $date" }
        }.orEmpty()
    }

val Video.formattedDuration: String?
    get() {
        val videoDuration = duration.seconds
        val minutes = TimeUnit.SECONDS.toMinutes(videoDuration)
        val hours = TimeUnit.SECONDS.toHours(videoDuration)
        val minutesRest = minutes % 60

        // Zero or negative seconds give null; 3900 s is 65 minutes, 1 hour with 5 left over, so
        // the hours-and-minutes string is used.
        return if (videoDuration <= 0)
            null
        else if (minutes == 0L)
            VHXApplication.res.getString(R.string.duration_seconds, videoDuration)
        else if (hours == 0L)
            VHXApplication.res.getString(R.string.duration_minutes, minutes)
        else if (minutesRest == 0L)
            VHXApplication.res.getString(R.string.duration_hours, hours)
        else
            VHXApplication.res.getString(R.string.duration_hours_and_minutes, hours, minutesRest)
    }
