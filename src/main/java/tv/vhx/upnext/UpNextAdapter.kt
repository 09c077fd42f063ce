/*
 * Shows a playlist in a RecyclerView by sending the playlist's item ids to the branded product API
 * and listing the items that come back. The constructor starts the first request, and updateItems
 * starts later ones. Each result replaces the whole list on the main thread. Item actions from
 * every row go to onUpNextItemActionCallback, and pending requests are cancelled when the adapter
 * leaves its RecyclerView.
 */
package tv.vhx.upnext

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import tv.vhx.R
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.item.Item
import tv.vhx.branded.brandedProductApiClient
import tv.vhx.collection.VHXListItemHolder
import tv.vhx.extension.debugLog
import tv.vhx.util.Device
import tv.vhx.video.playback.Playlist

class UpNextAdapter(context: Context, playlist: Playlist) : RecyclerView.Adapter<VHXListItemHolder>() {

  private val disposables = CompositeDisposable()

  private val inflater: LayoutInflater by lazy { LayoutInflater.from(context) }

  /**
   * Starts empty and is filled only by a successful request, so the list shows no rows until the
   * first response arrives.
   */
  private var playlist: MutableList<Item> = mutableListOf()

  /**
   * Read when a row reports an action, not when the row is created, so it can be set after the
   * adapter is built; while it is null, actions are dropped.
   */
  var onUpNextItemActionCallback: ((VHXListItemHolder.ItemAction) -> Unit)? = null

  init {
    updateItems(playlist)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VHXListItemHolder {
    val view = inflater.inflate(
        when (Device.type) {
          Device.Type.PHONE -> R.layout.phone_collection_item_layout
          else -> R.layout.tablet_collection_item_layout
        },
        parent,
        false
    )
    // The item layout's title and options are the dark theme's white and its duration a light grey;
    // up next sits on the video screen's white panel.
    listOf(R.id.collection_item_title, R.id.collection_item_options).forEach {
      view.findViewById<TextView>(it).setTextColor(ContextCompat.getColor(parent.context, R.color.primary_text_color))
    }
    view.findViewById<TextView>(R.id.collection_item_subtitle).setTextColor(ContextCompat.getColor(parent.context, R.color.secondary_text_color))
    return VHXListItemHolder(view).apply {
      setOnItemActionCallback {
        onUpNextItemActionCallback?.invoke(it)
      }
    }
  }

  override fun onBindViewHolder(holder: VHXListItemHolder, position: Int) {
    holder.bind(playlist[position])
  }

  override fun getItemCount(): Int {
    return playlist.size
  }

  override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
    super.onDetachedFromRecyclerView(recyclerView)
    // The adapter leaving its list cancels every pending playlist request. clear() rather than
    // dispose() keeps the composite reusable, so later updateItems calls still subscribe.
    disposables.clear()
  }

  fun updateItems(newPlaylist: Playlist) {
    // Each call adds its own subscription, so if two requests overlap, the one that finishes last
    // decides the list. On error the old items stay and only a log line is written.
    disposables += VimeoOTTApiClient.brandedProductApiClient.playlist(newPlaylist.map { it.id })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeBy(
            onSuccess = {
              playlist.clear()
              playlist.addAll(it)
              notifyDataSetChanged()
            },
            onError = {
              debugLog("DB Error: ${it.message}")
            }
        )
  }
}
