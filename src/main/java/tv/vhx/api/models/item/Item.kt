package tv.vhx.api.models.item

import java.util.Date
import tv.vhx.api.models.Thumbnail

/**
 * A common interface for objects which are considered items that can be configured like a video.
 */
interface Item {
    /** The internal id of this object. */
    val id          :Long
    /** The name of this object. */
    val name        :String?
    /** The description of this object. */
    val description :String?
    /** The thumbnail which belongs to this object. */
    val thumbnail   :Thumbnail?
    /** The date this object was created on. */
    val createdAt   :Date
    /** The date this object was updated on. */
    val updatedAt   :Date
}
