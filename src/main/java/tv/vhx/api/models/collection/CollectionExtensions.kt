/*
 * Picks one count text for a collection cell by checking the branches in order, so the first
 * positive count wins.
 */
package tv.vhx.api.models.collection

import tv.vhx.R
import tv.vhx.VHXApplication

/**
 * "3 seasons" for a series with seasons, else "12 videos"; "" for an empty collection.
 */
val Collection.formattedCount: String
    get() = when {
        // A series with zero seasons falls through to the video count.
        type == CollectionTypes.SERIES && seasonsCount > 0 ->
            VHXApplication.res.getQuantityString(R.plurals.collection_seasons_count, seasonsCount, seasonsCount)
        videosCount > 0 ->
            VHXApplication.res.getQuantityString(R.plurals.collection_videos_count, videosCount, videosCount)
        itemsCount > 0 ->
            VHXApplication.res.getQuantityString(R.plurals.collection_items_count, itemsCount, itemsCount)
        else -> ""
    }
