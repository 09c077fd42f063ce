/*
 * Orders collections ahead of videos. Collections with more videos come first, and ties are
 * ordered by name ignoring case. All other pairs are ordered by name only.
 */
package tv.vhx.util.adapters.pagination

import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.item.Item
import tv.vhx.api.models.item.getNameOrEmpty
import tv.vhx.api.models.video.Video

object MostVideosComparator : Comparator<Item> {
    override fun compare(lhs: Item, rhs: Item): Int {
        return when {
            lhs is Collection && rhs is Collection -> {
                // The difference is negative when lhs has more videos, for example 7 against 4
                // gives -3, so lhs sorts first.
                val difference = rhs.videosCount - lhs.videosCount
                when (difference) {
                    0 -> lhs.name.compareTo(rhs.name, true)
                    else -> difference
                }
            }
            lhs is Collection && rhs is Video -> -1
            lhs is Video && rhs is Collection -> 1
            else -> lhs.getNameOrEmpty().compareTo(rhs.getNameOrEmpty(), true)
        }
    }
}
