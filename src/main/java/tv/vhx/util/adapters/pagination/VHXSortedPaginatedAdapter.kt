/*
 * Adds sorting to a paginated adapter and can always return to the order the items had before
 * sorting. That order is saved as a map from item id to index the first time sortBy runs after the
 * items change. Each items update clears the map and sorts again without notifying.
 */
package tv.vhx.util.adapters.pagination

import android.support.v7.widget.RecyclerView
import android.util.LongSparseArray

import tv.vhx.api.models.item.Item

/**
 * Extension to the PaginatedAdapter which allows for automatic sorting of items.
 */
abstract class VHXSortedPaginatedAdapter<X : Item, T : RecyclerView.ViewHolder> : PaginatedAdapter<X, T>() {


    var defaultPositionMap: LongSparseArray<Int>? = null
    private val defaultComparator: Comparator<Item> = Comparator { lhs, rhs ->
        defaultPositionMap?.let {
            // Ids missing from the map count as position 0.
            val lhsPosition = it.get(lhs.id, 0)
            val rhsPosition = it.get(rhs.id, 0)
            lhsPosition - rhsPosition
        } ?: 0
    }

    val releaseDateComparator: Comparator<Item> = ReleaseDateComparator
    private val continueWatchingComparator: Comparator<Item> = ContinueWatchingComparator
    private val alphabeticalAscComparator: Comparator<Item> = AlphabeticalAscComparator
    private val alphabeticalDescComparator: Comparator<Item> = AlphabeticalDescComparator

    val mostVideosComparator: Comparator<Item> = MostVideosComparator

    /**
     * Chosen sort: 1 is A to Z, 2 is Z to A, 3 is continue watching, and any other value restores
     * the saved order.
     */
    var sortIndex: Int = 0
        private set

    init {
        addOnItemsUpdatedListener {
            // Clearing the map first makes sortBy save the new list's order before sorting it.
            defaultPositionMap = null
            sortBy(shouldNotifyDataSetChanges = false)
        }
    }

    fun sortBy(index: Int = sortIndex, shouldNotifyDataSetChanges: Boolean = true) {
        if (defaultPositionMap == null) {
            // The map must be built before sortWith so that it holds the unsorted order.
            defaultPositionMap = LongSparseArray<Int>(items.size).also {
                for ((index, item) in items.withIndex()) {
                    it.put(item.id, index)
                }
            }
        }

        sortIndex = index
        val comparator = when (sortIndex) {
            1 -> alphabeticalAscComparator
            2 -> alphabeticalDescComparator
            3 -> continueWatchingComparator
            else -> defaultComparator
        }

        items.sortWith(comparator)

        if (shouldNotifyDataSetChanges) {
            notifyDataSetChanged()
        }
    }
}
