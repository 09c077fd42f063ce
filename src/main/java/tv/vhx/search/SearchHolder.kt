/*
 * Binds one row of a search results list, either an Item or a plain message string. For an Item,
 * bindItem fills the thumbnail, title and lock state, then chooses the description and play-icon
 * visibility by whether the item is a Collection or a Video. A click is passed to
 * onSearchItemSelectedListener together with the row view and the bound item. bindMessage only
 * sets the message text and makes the row visible.
 */
package tv.vhx.search

import android.support.annotation.StringRes
import android.support.v4.view.ViewCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import tv.vhx.BaseHolder
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.collection.formattedCount
import tv.vhx.api.models.item.Item
import tv.vhx.api.models.item.isLocked
import tv.vhx.api.models.item.listThumbnail
import tv.vhx.api.models.video.Video
import tv.vhx.api.models.video.parentName
import tv.vhx.util.Device
import tv.vhx.util.imaging.loadImage
import java.util.concurrent.TimeUnit

class SearchHolder( itemView: View ) : BaseHolder( itemView ) {

    /**
     * Each view is looked up once, on first access, and then cached by the lazy delegate, so a row
     * used only for messages never looks up the header or title.
     */
    private val itemHeader : ImageView by lazy { itemView.findViewById<ImageView>( R.id.item_header ) }
    private val itemTitle  : TextView  by lazy { itemView.findViewById<TextView>( R.id.item_title ) }
    private val description: TextView  by lazy { itemView.findViewById<TextView>( R.id.item_description ) }
    private val message    : TextView  by lazy { itemView.findViewById<TextView>( R.id.item_message ) }
    /**
     * Nullable because the inflated layout may not contain this id; every use goes through a safe
     * call.
     */
    private val playIcon: View? by lazy { itemView.findViewById<View?>( R.id.item_play_icon ) }

    /**
     * If this is left null, a click still disables the row for a second but notifies no one.
     */
    var onSearchItemSelectedListener: ( (SearchAdapter.SearchItemSelectedResult) -> Unit )? = null

    fun bindItem(item: Item) {
        decideLock(item.isLocked)
        itemHeader.loadImage(item.listThumbnail)
        itemTitle.text = item.name

        // The name joins item id and adapter position, so id 42 at position 3 gives "42_pos_3";
        // the same item shown twice still gets distinct names.
        if ( Device.type == Device.Type.TABLET ) {
            ViewCompat.setTransitionName( itemHeader, "${ item.id }_pos_$adapterPosition" )
        }

        // An Item that is neither a Collection nor a Video matches no branch, so the description
        // and play icon keep whatever state the recycled view last had.
        when (item) {
            is Collection -> {
                playIcon?.visibility = View.GONE
                description.text = item.formattedCount
                description.visibility = View.VISIBLE
            }
            is Video      -> {
                description.text = item.parentName
                description.visibility =
                        if ( description.text != null && !description.text.isNullOrBlank() ) View.VISIBLE else View.GONE
                // A locked video shows no play icon.
                playIcon?.visibility = if ( item.isLocked ) View.GONE else View.VISIBLE
            }
        }

        // Each bind replaces the previous listener, so the captured item always matches the
        // current binding.
        itemView.setOnClickListener( object: View.OnClickListener {
            override fun onClick(view: View) {

                // Ignore repeated clicks for one second
                view.isEnabled = false
                view.postDelayed( { view.isEnabled = true }, TimeUnit.SECONDS.toMillis(1) )

                onSearchItemSelectedListener?.invoke(SearchAdapter.SearchItemSelectedResult.Selected(itemView, item))
            }
        } )
    }

    /**
     * Item views are not hidden here; only the message text and the row's visibility change.
     */
    fun bindMessage( @StringRes textRes: Int ) {
        itemView.visibility = View.VISIBLE
        message.text = VHXApplication.getString( textRes )
    }

}
