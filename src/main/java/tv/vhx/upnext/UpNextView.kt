/*
 * Hosts a vertical list of up-next items inside a layout it inflates on creation, and hands the
 * list a Playlist through UpNextAdapter. The first setUpNextItems call builds the adapter; later
 * calls only update that adapter's items. The item-action callback is kept here so it can be
 * passed to the adapter whenever one exists.
 */
package tv.vhx.upnext

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

import tv.vhx.R
import tv.vhx.collection.VHXListItemHolder
import tv.vhx.video.playback.Playlist

class UpNextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    private val recyclerView: RecyclerView by lazy { findViewById<RecyclerView>(R.id.up_next_list) }

    private var adapter: UpNextAdapter? = null
    private var playlist: Playlist? = null

    /**
     * The setter passes the new value to an adapter that already exists; setupAdapter passes it to
     * an adapter built later.
     */
    var onUpNextItemActionCallback: ((VHXListItemHolder.ItemAction) -> Unit)? = null
        set(value) {
            field = value
            adapter?.onUpNextItemActionCallback = field
        }

    init {
        // Inflating must come first, since the lazy recyclerView lookup needs the inflated
        // children.
        View.inflate(context, R.layout.up_next_view, this)
        val layoutManager = LinearLayoutManager(context)
        recyclerView.run {
            this.layoutManager = layoutManager
        }
    }

    fun setUpNextItems(playlist: Playlist) {
        this.playlist = playlist
        setupAdapter()
    }

    private fun setupAdapter() {
        playlist?.run {
            // One adapter is reused for this view's whole life, so list state is not rebuilt on
            // each playlist change.
            if (adapter == null) {
                adapter = UpNextAdapter(context, this)
                adapter?.onUpNextItemActionCallback = onUpNextItemActionCallback
                recyclerView.adapter = adapter
            } else {
                adapter?.updateItems(this)
            }
        }
    }
}
