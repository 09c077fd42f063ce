package tv.vhx.util.adapters.pagination

import tv.vhx.api.models.item.Item
import tv.vhx.api.models.video.Video

/** Most recently watched videos first; items never watched keep their order after them. */
object ContinueWatchingComparator : Comparator<Item> {
    private fun lastWatched(item: Item): Long = (item as? Video)?.playState?.timestamp ?: Long.MIN_VALUE

    override fun compare(lhs: Item, rhs: Item): Int = lastWatched(rhs).compareTo(lastWatched(lhs))
}
