package tv.vhx.api.models.live

import android.content.Intent
import android.provider.CalendarContract
import android.text.format.DateUtils
import com.valrebex.player.vhx.model.VHXVideoInfo
import java.util.Date
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.models.video.Video

/**
 * The live state of a live-stream video and the texts shown for it.
 */
class LiveInfo(val status: VHXVideoInfo.LiveStatus?, val scheduledAt: Date?) {

    private val formattedStart: String?
        get() = scheduledAt?.let {
            DateUtils.formatDateTime(VHXApplication.context, it.time,
                    DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_ABBREV_MONTH)
        }

    val description: String?
        get() = when (status) {
            VHXVideoInfo.LiveStatus.STARTED, VHXVideoInfo.LiveStatus.DISCONNECTED -> VHXApplication.getString(R.string.live_info_now)
            VHXVideoInfo.LiveStatus.ENDED -> formattedStart?.let { VHXApplication.context.getString(R.string.live_info_streamed, it) }
            else -> formattedStart?.let { VHXApplication.context.getString(R.string.live_info_starts, it) }
        }

    val cardSubtitle: CharSequence?
        get() = description

    /** An intent that adds the scheduled event to the user's calendar. */
    fun createCalendarIntent(title: String, description: String): Intent =
            Intent(Intent.ACTION_INSERT)
                    .setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.Events.TITLE, title)
                    .putExtra(CalendarContract.Events.DESCRIPTION, description)
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, scheduledAt?.time ?: System.currentTimeMillis())
}

/** The live state of a live stream; null for a video that is not one. */
val Video.liveInfo: LiveInfo?
    get() = if (isLiveStream) LiveInfo(VHXVideoInfo.LiveStatus.fromString(liveStatus), scheduledAt) else null
