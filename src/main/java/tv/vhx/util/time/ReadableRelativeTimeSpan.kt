/*
 * Turns a millisecond span into words by taking off whole days, then hours, minutes and seconds,
 * each written with its own plural string.
 */
package tv.vhx.util.time

import tv.vhx.R
import tv.vhx.VHXApplication
import java.util.concurrent.TimeUnit

/** A time span as words, largest units first, down to a smallest unit: "2 days 3 hours". */
object ReadableRelativeTimeSpan {

    enum class TimeSpanUnit(val millis: Long, val plural: Int) {
        DAYS(TimeUnit.DAYS.toMillis(1), R.plurals.time_span_days),
        HOURS(TimeUnit.HOURS.toMillis(1), R.plurals.time_span_hours),
        MINUTES(TimeUnit.MINUTES.toMillis(1), R.plurals.time_span_minutes),
        SECONDS(TimeUnit.SECONDS.toMillis(1), R.plurals.time_span_seconds)
    }

    fun fromMilliseconds(ms: Long, smallestUnit: TimeSpanUnit): String {
        var rest = Math.max(ms, 0L)
        val parts = mutableListOf<String>()
        for (unit in TimeSpanUnit.values()) {
            // Units run from largest to smallest, so the loop stops after the chosen smallest unit
            // and drops whatever is left below it. Zero counts are skipped. For example,
            // 90,061,000 ms with MINUTES gives 1 day, 1 hour and 1 minute.
            if (unit.ordinal > smallestUnit.ordinal) break
            val count = rest / unit.millis
            rest -= count * unit.millis
            if (count > 0) parts.add(VHXApplication.res.getQuantityString(unit.plural, count.toInt(), count.toInt()))
        }
        // Negative spans, or spans below the smallest unit (such as 30 s with MINUTES), show as
        // zero of the smallest unit.
        if (parts.isEmpty()) parts.add(VHXApplication.res.getQuantityString(smallestUnit.plural, 0, 0))
        return parts.joinToString(" ")
    }
}
