package tv.vhx.api.models

import android.arch.persistence.room.TypeConverter

/**
 * Stores a link as its href; a stored null href reads back as a link with a null href.
 */
class LinkTypeConverter {

    @TypeConverter
    fun toString(link: Link?): String? = link?.href

    @TypeConverter
    fun toLink(value: String?): Link? = Link(value)
}
