package tv.vhx.api.models

import android.arch.persistence.room.TypeConverter
import java.util.Date

/**
 * Stores a date as epoch milliseconds.
 */
class DateTypeConverter {

    @TypeConverter
    fun toLong(date: Date?): Long? = date?.time

    @TypeConverter
    fun toDate(value: Long?): Date? = value?.let { Date(it) }
}
