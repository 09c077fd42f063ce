/*
 * Shows a leanback details row for one Item and keeps its action buttons in a
 * SparseArrayObjectAdapter keyed by action id. setOptionVisibility builds an Action whose label
 * depends on the item and on current state, then puts it into the adapter or removes it.
 * notifyActionsChanged decides whether the trailer, my-list, read-more and force-DASH actions are
 * shown, signals the adapter and sets didActionsGotNotified. After that first call, each
 * assignment to showReadMore runs it again. The continue and start watching actions are not set by
 * notifyActionsChanged, so callers set them directly.
 */
package tv.vhx.tv

import android.content.Context
import android.support.v17.leanback.widget.Action
import android.support.v17.leanback.widget.DetailsOverviewRow
import android.support.v17.leanback.widget.SparseArrayObjectAdapter

import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.item.Item
import tv.vhx.api.models.video.Video
import tv.vhx.branded.brandedProductApiClient
import tv.vhx.permission.PermissionManager
import tv.vhx.tvod.PurchaseManager

class VHXListItemDetailsOverviewRow(
    id: Long = ROW_ID,
    val context: Context,
    val vhxListItem: Item
) : DetailsOverviewRow(vhxListItem) {

    companion object {
        const val ROW_ID: Long = -776
        const val ACTION_CONTINUE_WATCHING: Long = 1
        const val ACTION_START_WATCHING: Long = 2
        const val ACTION_PLAY_TRAILER: Long = 3
        const val ACTION_READ_MORE: Long = 4
        const val ACTION_TOGGLE_MY_LIST: Long = 5
        const val ACTION_FORCE_DASH: Long = 6
    }

    /**
     * Stays false until notifyActionsChanged first runs, so setting showReadMore before then only
     * stores the value.
     */
    var didActionsGotNotified = false

    init {
        this.id = id
        // The adapter is replaced so setOptionVisibility can cast it. SparseArrayObjectAdapter
        // orders entries by key, so buttons appear in ascending id order, e.g. continue watching
        // (1) before the trailer (3).
        this.actionsAdapter = SparseArrayObjectAdapter()
    }

    fun setOptionVisibility(option: Long, visible: Boolean) {
        // An unknown option returns without touching the adapter.
        val action: Action = when (option) {
            ACTION_CONTINUE_WATCHING -> Action(option, context.getString(R.string.tv_continue_watching_button))
            ACTION_START_WATCHING -> Action(option, context.getString(R.string.tv_start_watching))
            // A Video gets the play label here, and any other item gets the trailer label.
            ACTION_PLAY_TRAILER -> Action(
                option,
                if (vhxListItem is Video) (context.getString(R.string.action_play))
                else (context.getString(R.string.collection_trailer_title))
            )
            ACTION_READ_MORE -> Action(option, context.getString(R.string.tv_read_more))
            ACTION_TOGGLE_MY_LIST -> {
                // The label reflects my-list state at call time, so it only changes when this
                // method runs again.
                val isOnMyList = VimeoOTTApiClient.brandedProductApiClient.myListManager.isOnMyList(vhxListItem)
                if (isOnMyList) {
                    Action(option, context.getString(R.string.tv_my_list_remove))
                } else {
                    Action(option, context.getString(R.string.tv_my_list_add))
                }
            }
            ACTION_FORCE_DASH -> {
                Action(
                    option,
                    if (VHXApplication.preferences.forceDash) "Use Default"
                    else "Force DASH"
                )
            }
            else -> return
        }
        // The id is the key, so a repeat call replaces the stored Action and refreshes its label.
        if (visible) (actionsAdapter as? SparseArrayObjectAdapter)?.set(option.toInt(), action)
        else (actionsAdapter as? SparseArrayObjectAdapter)?.clear(option.toInt())
    }

    fun notifyActionsChanged() {
        var hasTrailer = false
        // Items that are neither Video nor Collection keep hasTrailer false and lose the trailer
        // action.
        when (vhxListItem) {
            is Video -> hasTrailer = true
            is Collection -> hasTrailer = vhxListItem.hasTrailer
        }
        setOptionVisibility(ACTION_PLAY_TRAILER, hasTrailer)
        val isPurchaseVideo = PurchaseManager.isPurchaseVideo(vhxListItem)
        // My-list is shown only with permission and never for a purchase video.
        setOptionVisibility(ACTION_TOGGLE_MY_LIST, PermissionManager.hasPermission() && !isPurchaseVideo)
        setOptionVisibility(ACTION_READ_MORE, showReadMore)
        setOptionVisibility(ACTION_FORCE_DASH, VHXApplication.isUsingQaServer)
        // The whole range is flagged as changed so relabelled buttons redraw.
        actionsAdapter?.notifyItemRangeChanged(0, actionsAdapter.size())
        didActionsGotNotified = true
    }

    var showReadMore = false
        set(value) {
            field = value
            if (didActionsGotNotified) {
                notifyActionsChanged()
            }
        }

    // A collection has a trailer when it references a trailer with a positive id.
    private val Collection.hasTrailer: Boolean
        get() = trailerId > 0L
}
