/*
 * Leanback card that shows an Item's thumbnail, title and one subtitle line. The subtitle depends
 * on the item's type and on bind's flags. It recolours its background and text whenever its
 * selected state changes. The text colour is taken from ThemeManager for the chosen background.
 */
package tv.vhx.tv.presenter

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v17.leanback.widget.BaseCardView
import android.view.View
import android.widget.TextView
import tv.vhx.R
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.collection.formattedCount
import tv.vhx.api.models.item.Item
import tv.vhx.api.models.live.liveInfo
import tv.vhx.api.models.purchase.Purchase
import tv.vhx.api.models.video.Video
import tv.vhx.api.models.video.formattedDuration
import tv.vhx.api.models.video.parentName
import tv.vhx.tv.utils.VHXListItemThumbnailView
import tv.vhx.util.ui.theme.ThemeManager

/**
 * Both colours default to -1, which as an ARGB int is 0xFFFFFFFF.
 */
class VHXListItemCardView(context: Context, private val mDefaultBackgroundColor: Int = -1, private val mSelectedBackgroundColor: Int = -1) : BaseCardView(context) {

    val thumbnailView: VHXListItemThumbnailView
    var showLockOverlay: Boolean
        get() = thumbnailView.lockView.visibility == VISIBLE
        set(value) { if (value) thumbnailView.lockView.visibility = VISIBLE else thumbnailView.lockView.visibility = INVISIBLE }
    private val titleTextView: TextView
    private val contentTextView: TextView


    init {
        View.inflate(context, R.layout.view_tv_list_item_card_overlay, this)
        isFocusable = true
        isFocusableInTouchMode = true
        thumbnailView = findViewById<VHXListItemThumbnailView>(R.id.collection_item_thumb)
        titleTextView = findViewById<TextView>(R.id.collection_item_title)
        contentTextView = findViewById<TextView>(R.id.collection_item_description)
        // Must follow the findViewById calls, because the colour update also sets both text views'
        // colours.
        updateCardBackgroundColor(isSelected)

    }

    var titleText: CharSequence?
        get() = titleTextView .text
        set(value){ titleTextView.text = value }

    var contentText: CharSequence?
        get() = contentTextView.text
        set(value){ contentTextView.text = value }

    var mainImage: Drawable?
        get() = thumbnailView.thumbnailImageView.drawable
        set(value) { thumbnailView.thumbnailImageView.setImageDrawable(value) }


    /**
     * Subtitle rules: a Collection shows its count. A live Video shows its live card subtitle, or
     * null without liveInfo. With showParent, a Video shows its parent name; otherwise it shows
     * its formatted duration, falling back to duration.formatted. A Purchase gets an empty string.
     * Any other item type leaves the previous subtitle in place.
     */
    fun bind(listItem: Item, showParent: Boolean = false, showProgress: Boolean = true) {
        thumbnailView.bind(listItem, showProgress)
        titleText = listItem.name
        if (listItem is Collection) {
            contentText = listItem.formattedCount
        } else if (listItem is Video) {
            contentText = if( listItem.isLiveStream ) {
                listItem.liveInfo?.cardSubtitle
            } else if ( showParent ) {
                listItem.parentName
            } else {
                listItem.formattedDuration ?: listItem.duration.formatted
            }
        } else if (listItem is Purchase) {
            contentText = ""
        }
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        updateCardBackgroundColor(selected)
    }

    private fun updateCardBackgroundColor(selected: Boolean) {
        try {
            val color = if(selected) mSelectedBackgroundColor else mDefaultBackgroundColor
            setBackgroundColor(color)

            // Text colour is derived from the background so the text keeps matching it; any
            // exception here is only printed, and the card keeps whatever colours were already
            // applied.
            val textColor = ThemeManager.getTextColor(color)
            titleTextView.setTextColor(textColor)
            contentTextView.setTextColor(textColor)
        } catch ( e:Exception) {
            e.printStackTrace()
        }
    }
}
