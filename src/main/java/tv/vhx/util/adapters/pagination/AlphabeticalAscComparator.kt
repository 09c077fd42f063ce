package tv.vhx.util.adapters.pagination

import tv.vhx.api.models.item.Item
import tv.vhx.api.models.item.getNameOrEmpty

/**
 * Orders items by name, A to Z, ignoring case; missing names count as empty.
 */
object AlphabeticalAscComparator : Comparator<Item> {
    override fun compare(lhs: Item, rhs: Item): Int = lhs.getNameOrEmpty().compareTo(rhs.getNameOrEmpty(), true)
}
