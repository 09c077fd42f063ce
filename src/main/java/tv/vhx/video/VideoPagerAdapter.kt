/*
 * The tab list is built once, at construction, from two checks, and each tab's view is created
 * only when the pager asks for it. The up-next tab shows the playlist entries after
 * playlistPosition, and the comments tab shows a scrolling column that refreshComments fills. The
 * adapter keeps references to the live up-next view and the comment column so that setters and
 * reloads can reach them. destroyItem drops those references and cancels any comment request.
 * Callbacks set before a page exists are stored and handed to the page when it is instantiated.
 */
package tv.vhx.video

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.LegacyApiServices
import tv.vhx.api.RestClient
import tv.vhx.api.models.video.Video
import tv.vhx.api.models.video.comment.Comment
import tv.vhx.collection.VHXListItemHolder
import tv.vhx.comment.CommentBox
import tv.vhx.upnext.UpNextView
import tv.vhx.video.playback.Playlist

/**
 * The tabs under the video: "Up next" lists the playlist's videos after this one when any follows, and
 * "Comments" lists the video's comments when it takes comments. No tab leaves the description the
 * whole space.
 */
class VideoPagerAdapter(
    private val video: Video,
    private val playlistPosition: Int,
    private val playlist: Playlist,
    private val commentBox: CommentBox?
) : PagerAdapter() {

    private enum class Page(val title: Int) { UP_NEXT(R.string.video_tab_up_next), COMMENTS(R.string.video_tab_comments) }

    /**
     * These are the entries after the current one. In a 3-item list, position 2 gives subList(3),
     * which is an empty Playlist. Position 4 gives subList(5), which is null, so an empty Playlist
     * is used instead.
     */
    private val upNext = playlist.subList(playlistPosition + 1) ?: Playlist()
    /**
     * Up next always comes first when it has entries, and comments come next when enabled and a
     * comment box was given. So position 0 can be either tab, and with neither tab the count is 0.
     */
    private val pages = listOfNotNull(
        Page.UP_NEXT.takeIf { upNext.isNotEmpty() },
        Page.COMMENTS.takeIf { video.isCommentingEnabled && commentBox != null }
    )
    private var upNextView: UpNextView? = null
    private var commentList: LinearLayout? = null
    private var commentsRequest: Disposable? = null
    private var onUpNextItemActionCallback: ((VHXListItemHolder.ItemAction) -> Unit)? = null
    private var onCommentSelectedListener: ((Comment) -> Unit)? = null

    fun setOnUpNextItemActionCallback(callback: (VHXListItemHolder.ItemAction) -> Unit) {
        onUpNextItemActionCallback = callback
        // The callback is also pushed to a view that already exists, because instantiateItem
        // copies it only when it creates the view.
        upNextView?.onUpNextItemActionCallback = callback
    }

    fun setOnCommentSelectedListener(listener: (Comment) -> Unit) {
        onCommentSelectedListener = listener
    }

    /** Fetches the comments again and lists them, newest as the server orders them. */
    fun refreshComments() {
        // Until the comments page is instantiated there is no column to fill, so the call does
        // nothing.
        val list = commentList ?: return
        // Disposing the earlier fetch stops its result from replacing the list after a newer
        // request.
        commentsRequest?.dispose()
        // The blocking call runs on the io scheduler, and the views are changed only on the main
        // thread. The request asks for page 1, using the self link when present and the id
        // otherwise. An error is swallowed, so the previous list stays.
        commentsRequest = Single.fromCallable {
            RestClient.create(LegacyApiServices::class.java)
                .listCommentsForVideo(video.links.self.href ?: video.id.toString(), 1).execute().body()?.items.orEmpty()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = {}, onSuccess = { comments ->
                list.removeAllViews()
                comments.forEach { comment ->
                    list.addView(TextView(list.context).apply {
                        text = "${comment.name.orEmpty()}: ${comment.description.orEmpty()}"
                        setPadding(24, 16, 24, 16)
                        setOnClickListener { onCommentSelectedListener?.invoke(comment) }
                    })
                }
            })
    }

    /** Fetches the up next entries again (their locks change with the user's access). */
    fun reloadUpNext() {
        upNextView?.setUpNextItems(upNext)
    }

    override fun getCount(): Int = pages.size

    override fun getPageTitle(position: Int): CharSequence? = VHXApplication.getString(pages[position].title)

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view: View = when (pages[position]) {
            Page.UP_NEXT -> UpNextView(container.context).apply {
                onUpNextItemActionCallback = this@VideoPagerAdapter.onUpNextItemActionCallback
                setUpNextItems(upNext)
                upNextView = this
            }
            Page.COMMENTS -> ScrollView(container.context).apply {
                commentList = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }.also { addView(it) }
                refreshComments()
            }
        }
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
        // Dropping the references stops later reloads and refreshes from touching views the pager
        // has removed. The comments page is the only ScrollView page, which is how it is
        // recognised here.
        if (item === upNextView) upNextView = null
        if (item is ScrollView) {
            commentsRequest?.dispose()
            commentList = null
        }
    }

    override fun isViewFromObject(view: View, item: Any): Boolean = view === item
}
