package tv.vhx.api.models

import android.arch.persistence.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Stores a list of strings as a JSON array; a stored NULL reads back as an empty list.
 */
class StringListTypeConverter {

    @TypeConverter
    fun toString(list: List<String>?): String? = list?.let { gson.toJson(it) }

    @TypeConverter
    fun toStringList(value: String?): List<String> =
            value?.let { gson.fromJson<List<String>>(it, object : TypeToken<List<String>>() {}.type) } ?: emptyList()

    private companion object {
        val gson = Gson()
    }
}
