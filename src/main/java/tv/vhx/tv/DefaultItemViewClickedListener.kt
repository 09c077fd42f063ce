/*
 * Routes a leanback card click, by the type of the clicked object, to the matching screen.
 * Subclasses supply the context, and the parent item and playlist for a row id. A click without a
 * row uses the id -1. Video, collection and purchase clicks go through start, which adds a
 * shared-element transition from the card's thumbnail when it can. The count card, a String, opens
 * the category screen without a transition. Other objects, including null, do nothing.
 */
package tv.vhx.tv

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v17.leanback.widget.OnItemViewClickedListener
import android.support.v17.leanback.widget.Presenter
import android.support.v17.leanback.widget.Row
import android.support.v17.leanback.widget.RowPresenter
import android.support.v4.app.ActivityOptionsCompat
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.item.Item
import tv.vhx.api.models.purchase.Purchase
import tv.vhx.api.models.video.Video
import tv.vhx.tv.category.TvCategoryActivity
import tv.vhx.tv.collections.TvCollectionDetailsActivity
import tv.vhx.tv.presenter.VHXListItemCardView
import tv.vhx.tv.video.TvVideoDetailActivity
import tv.vhx.video.playback.Playlist

/**
 * Opens what a card stands for: a video's details (with the row as its playlist), a collection's
 * or a purchase's details, or, for the count card at the end of a row, the row's whole category.
 */
abstract class DefaultItemViewClickedListener : OnItemViewClickedListener {

    /**
     * Returning null makes every click do nothing.
     */
    abstract fun getContext(): Context?

    /** The item whose content the row with this id shows. */
    abstract fun getParent(rowId: Long): Item?

    abstract fun getPlaylist(rowId: Long): Playlist?

    override fun onItemClicked(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
        val context = getContext() ?: return
        // A null row gives -1, which is passed on to getPlaylist and getParent.
        val rowId = row?.id ?: -1L
        when (item) {
            is Video -> {
                // The position extra is the index of the clicked video in the playlist, matched by
                // id. For example, playlist ids [7, 9, 12] and a click on 9 give 1. It is -1 when
                // there is no playlist or no match.
                val playlist = getPlaylist(rowId)
                val intent = Intent(context, TvVideoDetailActivity::class.java)
                        .putExtra("videoId", item.id)
                        .putExtra("position", playlist?.indexOfFirst { it.id == item.id } ?: -1)
                        .putExtra("playlist", playlist as Parcelable?)
                start(context, intent, itemViewHolder, "VideoDetailsActivity.Thumb")
            }
            is Collection -> start(context, Intent(context, TvCollectionDetailsActivity::class.java)
                    .putExtra(TvCollectionDetailsActivity.COLLECTION_ID, item.id), itemViewHolder, TvCollectionDetailsActivity.SHARED_ELEMENT_NAME)
            is Purchase -> start(context, Intent(context, TvCollectionDetailsActivity::class.java)
                    .putExtra(TvCollectionDetailsActivity.PURCHASE_ID, item.id), itemViewHolder, TvCollectionDetailsActivity.SHARED_ELEMENT_NAME)
            is String -> getParent(rowId)?.let { parent ->
                context.startActivity(Intent(context, TvCategoryActivity::class.java)
                        .putExtra("itemId", parent.id)
                        .putExtra("isPurchase", parent is Purchase))
            }
        }
    }

    /**
     * Adds a transition only when the context is an Activity and the clicked view is a
     * VHXListItemCardView with a non-null thumbnail; otherwise the intent starts without options.
     */
    private fun start(context: Context, intent: Intent, itemViewHolder: Presenter.ViewHolder?, transitionName: String) {
        val thumbnail = (itemViewHolder?.view as? VHXListItemCardView)?.thumbnailView
        val options: Bundle? = if (context is Activity && thumbnail != null) {
            ActivityOptionsCompat.makeSceneTransitionAnimation(context, thumbnail, transitionName).toBundle()
        } else null
        context.startActivity(intent, options)
    }
}
