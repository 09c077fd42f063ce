/*
 * Shows the details screen for one video on a leanback TV interface. onCreate reads the video id,
 * optional playlist position and playlist from the arguments built by newInstance, records an
 * analytics view, postpones the enter transition and fetches the video on an IO thread. On
 * success, back on the main thread, setupAdapter builds the overview-row presenter and its action
 * handling, hooks the shared-element helper only when the hosting activity reports a pending enter
 * transition, and installs a TvVideoDetailAdapter with the playlist trimmed past the current
 * position. A failed fetch shows a toast and finishes the activity.
 */
package tv.vhx.tv.video

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.support.v17.leanback.app.DetailsSupportFragment
import android.support.v17.leanback.widget.Action
import android.support.v17.leanback.widget.ClassPresenterSelector
import android.support.v17.leanback.widget.DetailsOverviewRow
import android.support.v17.leanback.widget.FullWidthDetailsOverviewRowPresenter
import android.support.v17.leanback.widget.FullWidthDetailsOverviewSharedElementHelper
import android.support.v17.leanback.widget.ListRow
import android.support.v17.leanback.widget.ListRowPresenter
import android.support.v17.leanback.widget.OnActionClickedListener
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.item.Item
import tv.vhx.api.models.item.listThumbnail
import tv.vhx.api.models.video.Video
import tv.vhx.branded.BrandedManager
import tv.vhx.branded.brandedProductApiClient
import tv.vhx.tv.DefaultItemViewClickedListener
import tv.vhx.tv.VHXListItemDetailsOverviewRow
import tv.vhx.tv.VHXListItemThumbnailPresenter
import tv.vhx.tv.player.TvPlaybackActivity
import tv.vhx.tv.presenter.CustomDetailsOverviewRowPresenter
import tv.vhx.tv.presenter.DetailsDescriptionPresenter
import tv.vhx.tv.utils.BaseTvActivity
import tv.vhx.tv.utils.loadImage
import tv.vhx.util.AuthenticationObserver
import tv.vhx.video.playback.Playlist

/**
 * As an AuthenticationObserver, the fragment marks every adapter item as changed whenever the
 * authentication state flips.
 */
class TvVideoDetailFragment : DetailsSupportFragment(), AuthenticationObserver {

    /**
     * Stays null until the fetch succeeds, and setupAdapter returns early while it is null.
     */
    private var video: Video? = null
    var playlist: Playlist? = null
    /**
     * Null when the argument is missing or negative, so the default -1 from newInstance becomes
     * null.
     */
    var position: Int? = null

    /**
     * Null until setupAdapter assigns the adapter, or if the adapter is of another type.
     */
    val videoDetailAdapter: TvVideoDetailAdapter?
        get() = adapter as? TvVideoDetailAdapter

    /*
    ** AuthenticationObserver methods
    */
    override fun onAuthenticateStateChanged(isAuthenticated: Boolean) {
        val adapter = videoDetailAdapter ?: return
        // The range from 0 to size() covers every row; before the adapter exists the method
        // returns without doing anything.
        adapter.notifyArrayItemRangeChanged(0, adapter.size())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Grab the position so we can pop off videos that might have played previous to this one
        // in a Playlist if we have any.
        position = arguments?.getInt(POSITION_TAG, -1)?.takeIf { it >= 0 }

        // Get the Playlist.
        playlist = arguments?.getParcelable(PLAYLIST_TAG)

        // Load the video
        arguments?.let {
            // Falls back to -1L when no id was stored; that value is still used for both the
            // analytics event and the request.
            val videoId = it.getLong(VIDEO_ID_TAG, -1L)
            // Track video view.
            AnalyticsClient.sendViewEvent(AnalyticsClient.View.VIDEO, null, videoId)
            // The request runs on the IO scheduler and its results are delivered on the main
            // thread, so setupAdapter and onFailedToLoadVideo can touch views.
            VimeoOTTApiClient.product(BrandedManager.brandedProduct).video(videoId).get()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = { onFailedToLoadVideo() },
                    onSuccess = {
                        video = it
                        setupAdapter()
                    }
                )
        }

        // Item clicks go to the inner listener, which hands this fragment's playlist to the
        // default click handling.
        setOnItemViewClickedListener(ItemViewClickedListener())

        activity?.let {
            // Holds the activity's enter transition; the shared-element helper created later in
            // setupAdapter is tied to the same TRANSITION_NAME.
            ActivityCompat.postponeEnterTransition(it)
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Add a black alpha to the background
        val backgroundFill = View(view.context)
        // Fills the parent, and inserting it at index 0 places it beneath every other child, so it
        // darkens only what is behind the details.
        backgroundFill.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // An alpha of 50 out of 255 gives roughly 20% black.
        backgroundFill.setBackgroundColor(Color.argb(50, 0,0,0))

        (view as? ViewGroup)?.addView(backgroundFill, 0)
    }

    /**
     * Runs on every resume, while sendViewEvent in onCreate fires once per creation.
     */
    override fun onResume() {
        super.onResume()

        // Analytics - Track view
        AnalyticsClient.onView(AnalyticsClient.View.VIDEO)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the adapter's resources when the fragment is destroyed, so a pending playlist
        // request still adds its row when the screen stops and comes back.
        videoDetailAdapter?.dispose()
    }

    /**
     * Without the video nothing on this screen can be built, so the hosting activity is closed.
     */
    private fun onFailedToLoadVideo() {
        VHXApplication.showToast(R.string.video_could_not_load_details)
        activity?.finish()
    }

    /**
     * Returns silently when the fragment is detached (no context) or the video has not arrived.
     */
    private fun setupAdapter() {
        val context = context ?: return
        val video = video ?: return

        // Set up the fragment
        (activity as? BaseTvActivity<*>)?.let {
            it.backgroundManager.loadImage(it, video.listThumbnail)
        }

        // The thumbnail presenter receives TRANSITION_NAME, the same name the shared-element
        // helper uses below, so the two refer to the same element.
        val detailsOverviewRowDetailsPresenter = CustomDetailsOverviewRowPresenter(DetailsDescriptionPresenter(), VHXListItemThumbnailPresenter(TRANSITION_NAME))
        detailsOverviewRowDetailsPresenter.apply {
            backgroundColor = ContextCompat.getColor(context, R.color.black)
            actionsBackgroundColor = ContextCompat.getColor(context, R.color.black)
            initialState = FullWidthDetailsOverviewRowPresenter.STATE_HALF
        }

        // Hook up transition element.
        val sharedElementHelper = this.activity?.takeIf { (it as? BaseTvActivity<*>)?.hasEnterTransitionPending == true  }?.run {
            FullWidthDetailsOverviewSharedElementHelper()
        }

        // When the activity is not a BaseTvActivity with a pending enter transition, no helper
        // exists and the presenter keeps its default listener and entrance behaviour.
        sharedElementHelper?.let { helper ->
            helper.setSharedElementEnterTransition(this.activity, TRANSITION_NAME)
            detailsOverviewRowDetailsPresenter.setListener(helper)
            detailsOverviewRowDetailsPresenter.isParticipatingEntranceTransition = false
        }

        detailsOverviewRowDetailsPresenter.setOnActionClickedListener(object: OnActionClickedListener {
            override fun onActionClicked(action: Action) {
                // Each branch matches one action id from VHXListItemDetailsOverviewRow; any other
                // id does nothing.
                when (action.id) {
                    VHXListItemDetailsOverviewRow.ACTION_PLAY_TRAILER -> {
                        // Play Video
                        val intent = Intent(this@TvVideoDetailFragment.activity, TvPlaybackActivity::class.java).apply {
                            putExtra("videoId", video.id)
                            // The cast selects putExtra(String, Serializable) for the nullable
                            // Int, so an absent position is passed as null.
                            putExtra("position", this@TvVideoDetailFragment.position as Serializable?)
                            putExtra("autoPlay", true)
                            putExtra("fullscreen", true)
                            putExtra("playlist", this@TvVideoDetailFragment.playlist as? Parcelable)
                        }

                        // The request code is PLAYBACK (100).
                        startActivityForResult(intent, PLAYBACK)
                    }
                    VHXListItemDetailsOverviewRow.ACTION_TOGGLE_MY_LIST -> {
                        // Toggle My List
                        val myListManager = VimeoOTTApiClient.brandedProductApiClient.myListManager

                        val completable = when {
                            // Membership is checked at click time, so the same button removes the
                            // video when it is listed and adds it otherwise.
                            myListManager.isOnMyList(video) -> myListManager.removeFromWatchlist(video)
                            else -> myListManager.addToWatchlist(video)
                        }

                        // Update button state
                        completable.subscribeBy(
                            onError = { VHXApplication.showToast(R.string.my_list_failed) },
                            onComplete = { videoDetailAdapter?.detailsOverviewRow?.setOptionVisibility(action.id, true) }
                        )
                    }
                    VHXListItemDetailsOverviewRow.ACTION_READ_MORE -> {
                        // Read more: expand the description
                        val bodyText = activity?.findViewById<TextView>(R.id.lb_details_description_body)
                        bodyText?.let { text ->
                            text.maxLines = 30
                            // Making the text focusable lets requestFocus move focus onto it.
                            text.isFocusable = true
                            text.requestFocus()
                        }

                        // Update button state
                        videoDetailAdapter?.detailsOverviewRow?.setOptionVisibility(action.id, false)
                    }
                    VHXListItemDetailsOverviewRow.ACTION_FORCE_DASH -> {
                        // Toggle forced DASH playback
                        VHXApplication.preferences.forceDash = !VHXApplication.preferences.forceDash

                        // Update button state
                        videoDetailAdapter?.detailsOverviewRow?.setOptionVisibility(action.id, true)
                    }
                }
            }
        })

        // Rows are matched to presenters by class: the overview row uses the custom presenter, and
        // list rows use a plain ListRowPresenter.
        val rowPresenterSelector = ClassPresenterSelector().apply {
            addClassPresenter(DetailsOverviewRow::class.java, detailsOverviewRowDetailsPresenter)
            addClassPresenter(ListRow::class.java, ListRowPresenter())
        }

        // A local copy allows the smart cast to Int below, which a mutable property would not
        // permit.
        val position = position
        // If we have a position, then we have to subtract the past videos from the playlist.
        val segmentedPlaylist = when {
            // With position 2, subList(3) starts after the current video, dropping indices 0 to 2.
            // When subList yields null, the untrimmed playlist is used instead.
            position != null -> playlist?.subList(position + 1) ?: playlist
            else -> playlist
        }

        adapter = TvVideoDetailAdapter(context, video, segmentedPlaylist, rowPresenterSelector)
    }

    /**
     * Supplies the fragment's activity as context and the same playlist for every row id.
     */
    private inner class ItemViewClickedListener : DefaultItemViewClickedListener() {
        override fun getContext(): Context? {
            return this@TvVideoDetailFragment.activity
        }

        override fun getPlaylist(rowId: Long): Playlist? {
            return this@TvVideoDetailFragment.playlist
        }

        /**
         * Items clicked here are passed on with no parent item.
         */
        override fun getParent(rowId: Long): Item? = null
    }

    companion object {
        private const val VIDEO_ID_TAG = "TvVideoDetailFragment.VideoId"
        private const val POSITION_TAG = "TvVideoDetailFragment.Position"
        private const val PLAYLIST_TAG = "TvVideoDetailFragment.Playlist"

        private const val TRANSITION_NAME = "VideoDetailsActivity.Thumb"

        /**
         * Request code used when starting TvPlaybackActivity.
         */
        private const val PLAYBACK = 100

        /**
         * Position -1 (the default) means no position, and onCreate turns it into null. The
         * playlist may be null, and the id is always stored.
         */
        fun newInstance(videoId: Long, position: Int = -1, playlist: Playlist? = null): TvVideoDetailFragment {
            return TvVideoDetailFragment().apply {
                arguments = Bundle().apply {
                    putLong(VIDEO_ID_TAG, videoId)
                    putInt(POSITION_TAG, position)
                    putParcelable(PLAYLIST_TAG, playlist)
                }
            }
        }
    }
}
