package tv.vhx.tv.utils

import android.content.Context
import android.support.v17.leanback.widget.ObjectAdapter
import tv.vhx.R
import tv.vhx.api.models.item.Item
import tv.vhx.api.models.video.Video
import tv.vhx.tv.presenter.CardPresenter

/**
 * This adapter manages a list of items shown as cards across the app.
 */
open class CardViewAdapter(
    val context: Context,
    showParent: Boolean = false,
    showPlaceholders: Boolean = true,
    showProgress: Boolean = true,
    // if initMaxCells < 0 then max cells are always the size of listItems
    // otherwise, maxCells is initMaxCells
    // with the exception of adding the "See More" card if the number of items exceed initMaxCells
    initMaxCells: Int = -1
) : ObjectAdapter(CardPresenter(showParent, showProgress)) {

    private val itemList: MutableList<Item> = ArrayList()
    var listItems: List<Item>
        get() = itemList
        set(list) {
            updateItems(list)
        }

    private var cellLimit: Int = initMaxCells
    /**
     * A negative limit means no cap, so every item gets a cell.
     */
    var maxCells: Int
        get() = if (cellLimit < 0) itemList.size else cellLimit
        set(newMaxCells) {
            cellLimit = newMaxCells
        }

    var showPlaceholders: Boolean = showPlaceholders

    override fun get(position: Int): Any? {
        // Any position at or past maxCells is the extra "count" card. Example: 12 items with
        // maxCells 10 gives size 11, and position 10 returns the count text for 12. Placeholder
        // cells of an empty list are null.
        return if (position < maxCells || itemList.isEmpty()) itemList.getOrNull(position) else {
            // The wording depends only on whether the first item is a Video.
            val isVideo = itemList.getOrNull(0) is Video
            if (isVideo) {
                context.getString(R.string.tv_videos_count, itemList.size)
            } else {
                context.getString(R.string.tv_collections_count, itemList.size)
            }
        }
    }

    /**
     * The adapter size is:
     * 1. 6 placeholder cells when placeholders are shown and the list is empty.
     * 2. The number of items in the list when it doesn't exceed [maxCells].
     *  [maxCells] defaults to total list size unless initialized differently.
     * 3. The number of [maxCells] + 1 when the list size exceeds [maxCells].
     */
    override fun size(): Int {
        return if (showPlaceholders && itemList.isEmpty()) 6 else if (itemList.size <= maxCells) itemList.size else maxCells + 1
    }

    fun updateItems(newItems: List<Item>) {
        itemList.clear()
        itemList.addAll(newItems)
        // Once real items arrive, placeholders stay off, so an empty update then reports size 0.
        showPlaceholders = false
    }

    /**
     * updateItems does not notify observers, so callers call this afterwards.
     */
    fun notifyItemsUpdated() {
        notifyChanged()
    }
}
