package tv.vhx.video

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.models.video.Video
import tv.vhx.api.models.video.comment.Comment
import tv.vhx.collection.VHXListItemHolder
import tv.vhx.comment.CommentBox
import tv.vhx.upnext.UpNextView
import tv.vhx.video.playback.Playlist

/**
 * The tabs under the video: "Up next" lists the rest of the playlist when there is more than the
 * one video. No tab at all leaves the description the whole space.
 */
class VideoPagerAdapter(
    private val video: Video,
    private val playlistPosition: Int,
    private val playlist: Playlist,
    private val commentBox: CommentBox?
) : PagerAdapter() {

    private var upNextView: UpNextView? = null
    private var onUpNextItemActionCallback: ((VHXListItemHolder.ItemAction) -> Unit)? = null
    private var onCommentSelectedListener: ((Comment) -> Unit)? = null

    private val hasUpNext: Boolean get() = playlist.size > 1

    fun setOnUpNextItemActionCallback(callback: (VHXListItemHolder.ItemAction) -> Unit) {
        onUpNextItemActionCallback = callback
        upNextView?.onUpNextItemActionCallback = callback
    }

    fun setOnCommentSelectedListener(listener: (Comment) -> Unit) {
        onCommentSelectedListener = listener
    }

    /** Comments are not shown as a tab on this screen; the comment box posts them. */
    fun refreshComments() {}

    /** Fetches the up next entries again (their locks change with the user's access). */
    fun reloadUpNext() {
        upNextView?.setUpNextItems(playlist)
    }

    override fun getCount(): Int = if (hasUpNext) 1 else 0

    override fun getPageTitle(position: Int): CharSequence? = VHXApplication.getString(R.string.video_tab_up_next)

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = UpNextView(container.context).apply {
            onUpNextItemActionCallback = this@VideoPagerAdapter.onUpNextItemActionCallback
            setUpNextItems(playlist)
        }
        upNextView = view
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
        if (item === upNextView) upNextView = null
    }

    override fun isViewFromObject(view: View, item: Any): Boolean = view === item
}
