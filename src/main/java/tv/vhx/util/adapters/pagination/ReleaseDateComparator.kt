package tv.vhx.util.adapters.pagination

import tv.vhx.api.models.item.Item

/** Newest first, by creation date. */
object ReleaseDateComparator : Comparator<Item> {
    override fun compare(lhs: Item, rhs: Item): Int = rhs.createdAt.compareTo(lhs.createdAt)
}
