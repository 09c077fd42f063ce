package tv.vhx.util.adapters.pagination

import tv.vhx.api.models.item.Item
import tv.vhx.api.models.item.getNameOrEmpty

/**
 * Orders items by name, Z to A, ignoring case; missing names count as empty.
 */
object AlphabeticalDescComparator : Comparator<Item> {
    override fun compare(lhs: Item, rhs: Item): Int = rhs.getNameOrEmpty().compareTo(lhs.getNameOrEmpty(), true)
}
