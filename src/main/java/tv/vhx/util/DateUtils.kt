package tv.vhx.util

import java.text.DateFormat
import java.util.Date

object DateUtils {

    private val periodPattern = Regex("P(?:(\\d+)Y)?(?:(\\d+)M)?(?:(\\d+)W)?(?:(\\d+)D)?")

    /** Days in an ISO 8601 period such as "P7D", "P1W" or "P1M" (a month counts 30 days); 0 if unreadable. */
    fun getNumberOfDays(isoPeriod: String): Int {
        val match = periodPattern.matchEntire(isoPeriod.trim().uppercase()) ?: return 0
        val (years, months, weeks, days) = match.destructured
        fun n(s: String) = s.toIntOrNull() ?: 0
        return n(years) * 365 + n(months) * 30 + n(weeks) * 7 + n(days)
    }

    fun getFormattedDate(date: Date): String = DateFormat.getDateInstance(DateFormat.MEDIUM).format(date)

    /** The date, followed by the time of day when [withTime] is set. */
    fun getFormattedDateTime(date: Date, withTime: Boolean): String =
            if (withTime) DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date)
            else getFormattedDate(date)
}
