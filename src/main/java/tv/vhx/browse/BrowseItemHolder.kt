/*
 * Fills one browse cell of a RecyclerView from an Item, in either a featured layout or a list
 * layout, and wires its buttons to the adapter's OnActionListener or to the shared my-list
 * manager. Every view lookup may return null because the two layouts carry different subsets of
 * views, so each step runs only for the views present. bind() sets the title, lock, thumbnail and
 * transition name, then hands off to bindCollection or bindVideo, and bindVideo passes live videos
 * on to setupLiveInfo. The Rx subscriptions made while binding collect in disposables, and clear()
 * resets the views and releases those subscriptions when the cell is recycled.
 */
package tv.vhx.browse

import android.support.v4.view.ViewCompat
import android.support.v7.widget.RecyclerView
import android.text.format.DateUtils
import android.util.TypedValue
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import com.jakewharton.rxbinding2.view.RxView
import com.valrebex.player.vhx.model.VHXVideoInfo

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

import java.util.concurrent.TimeUnit

import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.collection.formattedCount
import tv.vhx.api.models.item.Item
import tv.vhx.api.models.item.descriptionPlainText
import tv.vhx.api.models.item.listThumbnail
import tv.vhx.api.models.item.isLocked
import tv.vhx.api.models.live.LiveInfo
import tv.vhx.api.models.live.liveInfo
import tv.vhx.api.models.video.Video
import tv.vhx.api.models.video.formattedDuration
import tv.vhx.api.models.video.parentName
import tv.vhx.api.models.video.playstate.percentageViewed
import tv.vhx.branded.brandedProductApiClient
import tv.vhx.home.HomeActivity
import tv.vhx.home.HomeTabBar
import tv.vhx.home.NotificationBadgeManager
import tv.vhx.permission.PermissionManager
import tv.vhx.ui.live.LiveBadgeView
import tv.vhx.util.Branded
import tv.vhx.util.Device
import tv.vhx.util.imaging.loadImage
import tv.vhx.util.ui.AspectRatioImageView
import tv.vhx.util.ui.theme.ThemeManager
import tv.vhx.video.VideoDetailFragment

class BrowseItemHolder constructor(itemView: View,
                                   private val isFeaturedCell: Boolean,
                                   internal var onActionListener: BrowseAdapter.OnActionListener? = null) : RecyclerView.ViewHolder(itemView) {

    /**
     * Holds the my-list click subscriptions made by setupMyListButton; clear() empties it.
     */
    val disposables = CompositeDisposable()

    private val title: TextView? = itemView.findViewById(R.id.browse_cell_title)
    private val subtitle: TextView? = itemView.findViewById(R.id.browse_cell_subtitle)
    private val thumb: AspectRatioImageView? = itemView.findViewById(R.id.browse_cell_collection)
    private val duration: TextView? = itemView.findViewById(R.id.browse_cell_duration)
    private val description: TextView? = itemView.findViewById(R.id.browse_cell_description)
    private val progressBar: ProgressBar? = itemView.findViewById(R.id.browse_cell_continue_progress)
    private val lock: View? = itemView.findViewById(R.id.lock_overlay)
    private val scheduleEventButton: View? = itemView.findViewById(R.id.schedule_event_button)
    private val watchNowButton: TextView? = itemView.findViewById(R.id.watch_now_button)
    private val trailerButton: View? = itemView.findViewById(R.id.watch_trailer_button)
    private val addToMyList: TextView? = itemView.findViewById(R.id.my_list_button)
    private val liveBadgeView: LiveBadgeView? = itemView.findViewById(R.id.live_badge_view)

    /**
     * Stays at -1 until the first bind, and the click listeners forward whatever value it holds at
     * click time.
     */
    internal var rowPosition = -1

    init {

        // List cells shrink the live badge text to 12sp, while featured cells keep its size and
        // constrain the thumbnail's aspect ratio by height on tablets and by width on other
        // devices.
        if (!isFeaturedCell) {
            liveBadgeView?.labelTextView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        } else {
            if (Device.type == Device.Type.TABLET) {
                thumb?.setAspectRatioConstraintBase(AspectRatioImageView.AspectRatioConstraintBase.HEIGHT)
            } else {
                thumb?.setAspectRatioConstraintBase(AspectRatioImageView.AspectRatioConstraintBase.WIDTH)
            }
        }


        itemView.setOnClickListener { view ->
            itemView.isEnabled = false
            // The cell is disabled for one second after a tap, so a quick second tap sends no
            // second onItemClick.
            itemView.postDelayed({ itemView.isEnabled = true }, TimeUnit.SECONDS.toMillis(1))

            // adapterPosition is read when the tap happens, not when the holder is bound, so it
            // follows later moves in the adapter.
            onActionListener?.onItemClick(view, rowPosition, adapterPosition)
               }

        itemView.findViewById<View>(R.id.watch_now_button)?.setOnClickListener { view ->
            view.isEnabled = false
            view.postDelayed({ view.isEnabled = true }, TimeUnit.SECONDS.toMillis(1))

            // This passes the whole cell rather than the button, with the extra true argument
            // telling the listener that Watch Now was pressed.
            onActionListener?.onItemClick(itemView, rowPosition, adapterPosition, true)
        }
    }

    fun bind(item: Item?, rowIndex: Int, isContinueWatching: Boolean) {
        // This is stored before the null check, so a placeholder cell still reports its row to the
        // click listeners.
        this.rowPosition = rowIndex

        if (item != null) {
            title?.text = item.name

            lock?.visibility = if (item.isLocked) View.VISIBLE else View.GONE

            // Only rows after the featured row get a transition name; for example, item id 42 in
            // row 3 gets "42_row_3", and the featured row 0 gets none.
            if (rowIndex > FEATURED_ROW_INDEX) {
                thumb?.let { thumbNotNull ->
                    ViewCompat.setTransitionName(thumbNotNull, "${item.id}_row_${this.rowPosition}")
                }
            }

            // Featured cells load the medium thumbnail with a black placeholder, while list cells
            // load listThumbnail.
            if (isFeaturedCell) {
                thumb?.let { thumbNotNull ->
                    thumbNotNull.loadImage(item.thumbnail?.medium, R.drawable.black_placeholder)
                }
            } else {
                thumb?.let { thumbNotNull ->
                    thumbNotNull.loadImage(item.listThumbnail)
                }
            }

            when (item) {
                is Collection -> bindCollection(item)
                is Video -> bindVideo(item, isContinueWatching)
            }

        } else {
            // With a null item only the thumbnail is set, to the theme placeholder for list cells
            // or to black for featured cells; every other view keeps what clear() or an earlier
            // bind left.
            if (!isFeaturedCell) {
                thumb?.let { thumbNotNull ->
                    thumbNotNull.setImageResource(ThemeManager.getPlaceholderDrawable(thumbNotNull.context))
                }
            } else {
                thumb?.setImageResource(R.drawable.black_placeholder)
            }
        }
    }

    fun clear() {
        thumb?.setImageDrawable(null)
        title?.text = ""
        lock?.visibility = View.GONE
        subtitle?.visibility = View.INVISIBLE
        liveBadgeView?.visibility = View.INVISIBLE
        duration?.visibility = View.INVISIBLE
        progressBar?.visibility = View.INVISIBLE

        // Disposing here ends the my-list click streams, so a recycled cell no longer toggles the
        // item it showed before.
        disposables.clear()
    }

    private fun bindVideo(item: Video, isContinueWatching: Boolean) {
        subtitle?.let { subtitleNotNull ->
            subtitleNotNull.text = when {
                isContinueWatching -> item.parentName
                !isFeaturedCell -> item.description
                Device.type == Device.Type.PHONE && !item.shortDescription.isNullOrBlank() -> item.shortDescription
                !item.isLiveStream -> item.formattedDuration
                else -> {
                    if (item.liveInfo?.status == VHXVideoInfo.LiveStatus.ENDED) {
                        item.liveInfo?.description
                    } else {
                        null
                    }
                }
            }
            // On a featured cell a blank subtitle is removed from the layout, while a list cell
            // keeps it visible even when it is empty.
            if (isFeaturedCell) {
                val isHidden = subtitleNotNull.text.isNullOrBlank()
                subtitleNotNull.visibility = if (isHidden) View.GONE else View.VISIBLE
            } else {
                subtitleNotNull.visibility = View.VISIBLE
            }
        }

        description?.let { descriptionNotNull ->
            descriptionNotNull.text = item.shortDescription
            val isHidden = descriptionNotNull.text.isNullOrBlank()
            descriptionNotNull.visibility = if (isHidden) View.GONE else View.VISIBLE
        }

        trailerButton?.visibility = View.GONE
        setupMyListButton(item)

        when {
            // Videos without live info show Watch Now, the elapsed duration (125 seconds shows as
            // "02:05") and a progress bar.
            item.liveInfo == null -> {
                scheduleEventButton?.visibility = View.GONE
                liveBadgeView?.visibility = View.GONE
                watchNowButton?.let { watchNowButton ->
                    watchNowButton.visibility = View.VISIBLE
                    watchNowButton.setText(R.string.featured_watch_now)
                }

                duration?.let { durationView ->
                    durationView.text = DateUtils.formatElapsedTime(item.duration.seconds)
                    durationView.visibility = View.VISIBLE
                }

                progressBar?.let { progressBarNonNull ->
                    progressBarNonNull.progress = item.playState.percentageViewed
                    // Progress is always set from the play state but is visible only in Continue
                    // Watching rows.
                    progressBarNonNull.visibility = if (isContinueWatching) View.VISIBLE else View.INVISIBLE
                }
            }

            else -> {
                // The non-null assertion rests on the liveInfo null check in the branch above.
                setupLiveInfo(item, item.liveInfo!!)
            }
        }
    }

    private fun bindCollection(item: Collection) {

        duration?.let {
            it.visibility = View.INVISIBLE
        }

        val formattedCount = item.formattedCount
        subtitle?.let {
            it.text = formattedCount
        }

        // A tablet with a blank count removes the subtitle, but on a phone the subtitle stays
        // visible even with a blank count.
        subtitle?.visibility = if (formattedCount.isNotBlank() || Device.type != Device.Type.TABLET) View.VISIBLE else View.GONE

        description?.let {
            it.text = item.descriptionPlainText
            val isHidden = it.text.isNullOrBlank()
            it.visibility = if (isHidden) View.GONE else View.VISIBLE
        }

        trailerButton?.let {
            // A missing trailer maps to 0, and only ids above 0 show the button, so a collection
            // without a trailer hides it.
            val trailerId = item.embedded?.trailer?.id ?: 0L

            if (trailerId > 0L) {
                it.visibility = View.VISIBLE
                it.setOnClickListener { view ->
                    view.isEnabled = false
                    view.postDelayed({ view.isEnabled = true }, TimeUnit.SECONDS.toMillis(1))

                    val context = itemView.context
                    // Navigation happens only when the cell sits inside HomeActivity; in any other
                    // context the tap does nothing after disabling the button for one second.
                    if (context is HomeActivity) {
                        context.navigateToFragment(VideoDetailFragment.newInstanceForTrailer(trailerId), trailerId.toString())
                    }
                }
            } else {
                it.visibility = View.GONE
            }
        }

        watchNowButton?.let {
            it.visibility = View.VISIBLE
            it.setText(R.string.featured_watch_now)
        }

        // Collections share the same my-list toggle as videos.
        setupMyListButton(item)

        liveBadgeView?.visibility = View.GONE
        scheduleEventButton?.visibility = View.GONE
    }

    /**
     * Duration and progress are hidden for live videos, and the badge label is reset before any
     * status sets it again.
     */
    private fun setupLiveInfo(item: Video, liveInfo: LiveInfo) {
        duration?.visibility = View.INVISIBLE
        progressBar?.visibility = View.INVISIBLE

        liveBadgeView?.let {
            it.setLabel(null)
            it.visibility = View.VISIBLE

            // STARTED and DISCONNECTED both count as live for the badge, and ENDED and every other
            // status do not.
            it.setLive(setOf(VHXVideoInfo.LiveStatus.STARTED, VHXVideoInfo.LiveStatus.DISCONNECTED).contains(liveInfo.status))
        }

        // List cells show only the badge, while featured cells also switch between Watch Live,
        // Watch Now and the schedule button depending on the status.
        if (isFeaturedCell) {
            when (liveInfo.status) {
                VHXVideoInfo.LiveStatus.STARTED,
                VHXVideoInfo.LiveStatus.DISCONNECTED -> {
                    watchNowButton?.visibility = View.VISIBLE
                    watchNowButton?.setText(R.string.featured_watch_live)
                    scheduleEventButton?.visibility = View.GONE
                }

                VHXVideoInfo.LiveStatus.ENDED -> {
                    liveBadgeView?.setLabel(liveBadgeView?.context?.getString(R.string.live_event_finished))
                    scheduleEventButton?.visibility = View.GONE
                    watchNowButton?.visibility = View.VISIBLE
                    watchNowButton?.setText(R.string.featured_watch_now)
                }

                else -> {
                    // Any status other than STARTED, DISCONNECTED or ENDED shows the live
                    // description as the badge label and swaps Watch Now for the schedule button.
                    liveBadgeView?.setLabel(liveInfo.description)
                    watchNowButton?.visibility = View.GONE

                    scheduleEventButton?.visibility = View.VISIBLE
                    scheduleEventButton?.setOnClickListener { view ->
                        view.isEnabled = false
                        view.postDelayed({ view.isEnabled = true }, TimeUnit.SECONDS.toMillis(1))

                        // The calendar event uses an empty title when the item has no name, and
                        // its description is built from the branded app name and the item name.
                        view.context.startActivity(liveInfo.createCalendarIntent(
                                item.name ?: "",
                                view.context.getString(R.string.live_schedule_event_description, Branded.name, item.name)
                        ))
                    }
                }
            }
        }
    }

    /**
     * The button is shown only to logged-in users, and its selected state mirrors whether the item
     * is currently on the list.
     */
    private fun setupMyListButton(item: Item) {
        val myListManager = VimeoOTTApiClient.brandedProductApiClient.myListManager
        addToMyList?.let { button ->
            button.visibility = if (VHXApplication.preferences.isLoggedIn) View.VISIBLE else View.GONE
            button.isSelected = myListManager.isOnMyList(item)

            // A new subscription is added on every bind, so the holder depends on clear() to drop
            // the subscriptions from earlier binds.
            disposables.add(
                    RxView.clicks(button)
                            .debounce(500L, TimeUnit.MILLISECONDS)
                            .filter { PermissionManager.hasPermission() }
                            .flatMapSingle {
                                // Membership is read again at click time, not at bind time, so
                                // each accepted click flips the item's current state; an item
                                // already on the list is removed and the stream emits false.
                                val isOnList = myListManager.isOnMyList(item)
                                when (isOnList) {
                                    true -> {
                                        myListManager.removeFromWatchlist(item)
                                    }

                                    false -> {
                                        myListManager.addToWatchlist(item)
                                    }
                                }.toSingle { !isOnList }
                            }
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeBy(
                                    onNext = { added ->
                                        button.isSelected = added
                                        NotificationBadgeManager.setBadgeVisible(HomeTabBar.HomeTabBarItem.LISTS, true)
                                        if (added == true) {
                                            // The Lists tab badge is turned on after every
                                            // successful change, and the toast reports the
                                            // direction of that change.
                                            VHXApplication.showToast(R.string.my_list_added)
                                        } else if (added == false) {
                                            VHXApplication.showToast(R.string.my_list_removed)
                                        }
                                    },
                                    onError = {
                                        // The button still shows the membership the failed request meant to change.
                                        when {
                                            // Under Rx rules the subscription ends after onError,
                                            // so later clicks on this button are ignored until the
                                            // holder is bound again.
                                            button.isSelected -> VHXApplication.showToast(R.string.my_list_remove_failed)
                                            !button.isSelected -> VHXApplication.showToast(R.string.my_list_add_failed)
                                        }

                                        button.isSelected = myListManager.isOnMyList(item)
                                    }
                            )
            )
        }
    }

    companion object {
        /**
         * Row index 0 is treated as the featured row, and only rows above it receive
         * shared-element transition names.
         */
        const val FEATURED_ROW_INDEX = 0
    }
}
