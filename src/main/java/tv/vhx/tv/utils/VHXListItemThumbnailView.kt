/*
 * Shows an item's thumbnail with lock, live-badge and watch-progress overlays inside one inflated
 * layout. bind starts the image load and then sets every overlay from the item. Every call sets
 * the lock, badge and progress bar again, so a reused view keeps nothing from its previous item.
 * Hidden overlays use INVISIBLE rather than GONE, so they keep their layout space.
 */
package tv.vhx.tv.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.valrebex.player.vhx.model.VHXVideoInfo
import tv.vhx.R
import tv.vhx.api.models.item.Item
import tv.vhx.api.models.item.isLocked
import tv.vhx.api.models.item.listThumbnail
import tv.vhx.api.models.live.liveInfo
import tv.vhx.api.models.video.Video
import tv.vhx.api.models.video.playstate.percentageViewed
import tv.vhx.ui.live.LiveBadgeView
import tv.vhx.util.imaging.ImageHelper

class VHXListItemThumbnailView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    val thumbnailImageView: ImageView
    private val progressBar: ProgressBar
    private val liveBadgeView: LiveBadgeView
    val lockView: View

    /**
     * The getter is true only for VISIBLE; the setter hides with INVISIBLE.
     */
    var showProgress: Boolean
        get() = progressBar.visibility == View.VISIBLE
        set(showProgress) {
            if (showProgress) {
                progressBar.visibility = View.VISIBLE
            } else {
                progressBar.visibility = View.INVISIBLE
            }
        }

    var showLiveBadge: Boolean
        get() = liveBadgeView.visibility == View.VISIBLE
        set(show) {
            if (show) {
                liveBadgeView.visibility = View.VISIBLE
            } else {
                liveBadgeView.visibility = View.INVISIBLE
            }
        }

    init {
        // Inflates into this view as parent, which has to happen before the findViewById lookups
        // below.
        View.inflate(context, R.layout.view_vhx_list_item_thumbnail, this)
        thumbnailImageView = findViewById(R.id.item_thumb)
        liveBadgeView = findViewById(R.id.live_badge_view)
        progressBar = findViewById(R.id.item_progress)
        lockView = findViewById(R.id.lock_overlay)
    }

    fun bind(vhxListItem: Item, showProgress: Boolean = false, onLoadThumbnailCallback: ((Drawable) -> Unit)? = null) {
        // The load is asynchronous; returning false from both callbacks lets Glide still set the
        // image or its error drawable on the view.
        ImageHelper.load(thumbnailImageView, vhxListItem.listThumbnail, listener = object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                return false
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                // Hand the loaded thumbnail to the caller, if it asked for it
                resource?.let { onLoadThumbnailCallback?.invoke(it) }
                return false
            }
        })

        if (vhxListItem.isLocked) {
            lockView.visibility = View.VISIBLE
        } else {
            lockView.visibility = View.INVISIBLE
        }

        // Live streams show the badge instead of progress; setLive gets true only for STARTED
        // status, and false when liveInfo is null or the status is any other value.
        if (vhxListItem is Video && vhxListItem.isLiveStream) {
            liveBadgeView.visibility = View.VISIBLE
            progressBar.visibility = View.INVISIBLE
            liveBadgeView.setLive(vhxListItem.liveInfo?.status == VHXVideoInfo.LiveStatus.STARTED)
        } else {
            var percentViewed = 0

            if (vhxListItem is Video) {
                liveBadgeView.visibility = View.INVISIBLE

                val playState = vhxListItem.playState
                percentViewed = playState.percentageViewed

                // Example: a percentageViewed of 40 with showProgress true shows the bar at 40; a
                // value of 0, or a caller that did not ask for progress, hides it.
                if (showProgress && percentViewed > 0) {
                    progressBar.progress = percentViewed
                    progressBar.visibility = View.VISIBLE
                } else {
                    this.showProgress = false
                }
            } else {
                // Items that are not videos get neither a progress bar nor a live badge.
                this.showProgress = false
                this.showLiveBadge = false
            }
        }
    }
}
