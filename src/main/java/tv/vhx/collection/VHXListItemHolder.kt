/*
 * Binds one item to a list row and turns taps into actions. bind fills the views, sets the lock
 * and progress state, and sets both click listeners. A row tap sends ItemAction.Selected to the
 * callback, which is read at tap time. The options button opens a dialog, and the chosen option
 * goes to onOptionSelected. That method handles My List, Share and Download itself and ignores any
 * other option.
 */
package tv.vhx.collection

import android.support.v4.view.ViewCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.collection.formattedCount
import tv.vhx.api.models.item.Item
import tv.vhx.api.models.item.isLocked
import tv.vhx.api.models.item.listThumbnail
import tv.vhx.api.models.video.Video
import tv.vhx.api.models.video.formattedDuration
import tv.vhx.api.models.video.playstate.percentageViewed
import tv.vhx.branded.brandedProductApiClient
import tv.vhx.extension.asActivity
import tv.vhx.home.HomeActivity
import tv.vhx.home.HomeTabBar
import tv.vhx.home.NotificationBadgeManager
import tv.vhx.permission.PermissionManager
import tv.vhx.ui.ItemOptionsDialog
import tv.vhx.ui.subscription.LaunchAnimation
import tv.vhx.ui.subscription.LaunchOptions
import tv.vhx.util.download.asyncDownloadStatus
import tv.vhx.util.download.ui.DownloadClickHandler
import tv.vhx.util.imaging.loadImage
import tv.vhx.util.share.ShareIntentBuilder

/**
 * One row of an item list (collection items, up next, purchases): thumbnail, title, subtitle,
 * progress and an options button that opens the ItemOptionsDialog.
 */
class VHXListItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    sealed class ItemAction {
        class Selected(val item: Item) : ItemAction()
    }

    /**
     * Every view is nullable, so a layout that lacks one of these ids still binds, and the missing
     * view is skipped.
     */
    private val thumb: ImageView? = itemView.findViewById(R.id.collection_item_thumb)
    private val title: TextView? = itemView.findViewById(R.id.collection_item_title)
    private val subtitle: TextView? = itemView.findViewById(R.id.collection_item_subtitle)
    private val progress: ProgressBar? = itemView.findViewById(R.id.collection_item_progress)
    private val options: View? = itemView.findViewById(R.id.collection_item_options)
    private val separator: View? = itemView.findViewById(R.id.collection_item_separator)
    private val lock: View? = itemView.findViewById(R.id.lock_overlay)

    private var onItemActionCallback: ((ItemAction) -> Unit)? = null

    fun setOnItemActionCallback(callback: (ItemAction) -> Unit) {
        onItemActionCallback = callback
    }

    /**
     * Binding a recycled holder replaces both click listeners, so a tap always refers to the item
     * bound last.
     */
    fun bind(item: Item, isLastItem: Boolean = false) {
        title?.text = item.name
        lock?.visibility = if (item.isLocked) View.VISIBLE else View.GONE
        separator?.visibility = if (isLastItem) View.GONE else View.VISIBLE
        thumb?.let {
            it.loadImage(item.listThumbnail)
            // The transition name, for example 42_item for item 42, lets a shared-element
            // transition match this thumbnail.
            ViewCompat.setTransitionName(it, "${item.id}_item")
        }

        when (item) {
            is Video -> {
                subtitle?.text = item.formattedDuration
                // percentageViewed is 0 when there is no play state or no duration, which hides
                // the bar. For example, 30 of 120 seconds gives 25.
                val viewed = item.playState.percentageViewed
                progress?.visibility = if (viewed > 0) View.VISIBLE else View.GONE
                progress?.progress = viewed
            }
            is Collection -> {
                subtitle?.text = item.formattedCount
                progress?.visibility = View.GONE
            }
        }

        itemView.setOnClickListener { onItemActionCallback?.invoke(ItemAction.Selected(item)) }
        options?.setOnClickListener { view ->
            val choices = if (item is Video) ItemOptionsDialog.all else ItemOptionsDialog.noDownload
            // Only videos get the full option set; collections get the set without download.
            ItemOptionsDialog.showFor(view.context, item, choices) { option -> onOptionSelected(view, item, option) }
        }
    }

    private fun onOptionSelected(view: View, item: Item, option: ItemOptionsDialog.Option<*>) {
        val context = view.context
        when (option) {
            ItemOptionsDialog.Option.MyList -> {
                // Without permission, the subscription gate slides in instead, and the list is not
                // changed.
                if (!PermissionManager.hasPermission()) {
                    (context.asActivity as? HomeActivity)?.launchSubscriptionGate(LaunchOptions(launchAnimation = LaunchAnimation.SLIDE))
                    return
                }
                val myListManager = VimeoOTTApiClient.brandedProductApiClient.myListManager
                // The add-or-remove choice is made once here, so the toast always matches the
                // request that was sent. On success, the Lists tab is also marked with a badge.
                val remove = myListManager.isOnMyList(item)
                (if (remove) myListManager.removeFromWatchlist(item) else myListManager.addToWatchlist(item))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                        onComplete = {
                            VHXApplication.showToast(if (remove) R.string.my_list_removed else R.string.my_list_added)
                            NotificationBadgeManager.setBadgeVisible(HomeTabBar.HomeTabBarItem.LISTS, true)
                        },
                        onError = { VHXApplication.showToast(if (remove) R.string.my_list_remove_failed else R.string.my_list_add_failed) })
            }
            // Share needs an activity, so nothing happens if the context is not one. A video's
            // builder can return null, in which case nothing is shown.
            ItemOptionsDialog.Option.Share -> context.asActivity?.let { activity ->
                when (item) {
                    is Video -> ShareIntentBuilder().buildForVideo(activity, item)?.show()
                    is Collection -> ShareIntentBuilder().buildForCollection(activity, item).show()
                }
            }
            // The download status is delivered on the main thread, where DownloadClickHandler
            // decides the action from it.
            ItemOptionsDialog.Option.Download -> item.asyncDownloadStatus
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onSuccess = { status -> DownloadClickHandler.Builder().build().resolveAction(context, item.id, status) })
            else -> Unit
        }
    }
}
