/*
 * Shows one video's detail screen and drives its playback. Arguments from newInstance or
 * goToVideoOnPosition are read by loadVideoInfo, which fetches the video and passes it to
 * VideoLoadHandler; after that the player, controls, comment box and tab pager are configured.
 * Every playback request goes through dispatchAuthorizedAction, which either starts the player
 * through the activity's player service or opens the subscription gate. The flags started,
 * isLoadingVideo, ended, wasPlaying and autoPlay record where playback stands, and the lifecycle,
 * back and click handlers read them. loadNewVideo resets all of these flags before another
 * playlist entry is loaded.
 */
package tv.vhx.video

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.TabLayout
import android.support.transition.Fade
import android.support.transition.Slide
import android.support.transition.TransitionInflater
import android.support.v4.app.FragmentManager
import android.support.v4.view.ViewCompat
import android.support.v4.view.ViewPager
import android.support.v7.widget.AppCompatSeekBar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.valrebex.player.chromecast.CastManager
import com.valrebex.player.controls.VimeoPlayerControlProfile
import com.valrebex.player.controls.VimeoPlayerControls
import com.valrebex.player.controls.VimeoPlayerControlsConfig
import com.valrebex.player.core.FullscreenBehavior

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.util.Stack
import java.util.concurrent.TimeoutException

import tv.vhx.ModalBaseFragment
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.video.Video
import tv.vhx.api.models.video.comment.Comment
import tv.vhx.branded.brandedProductApiClient
import tv.vhx.collection.VHXListItemHolder
import tv.vhx.comment.CommentBox
import tv.vhx.comment.CommentDetailFragment
import tv.vhx.extension.appCompatSplitTrack
import tv.vhx.extension.centerAlignSeekBar
import tv.vhx.extension.debugLog
import tv.vhx.extension.hideThumb
import tv.vhx.extension.isInPictureInPictureMode
import tv.vhx.extension.lazyBind
import tv.vhx.permission.PermissionManager
import tv.vhx.tvod.PurchaseManager
import tv.vhx.ui.subscription.LaunchAnimation
import tv.vhx.ui.subscription.LaunchOptions
import tv.vhx.util.DateUtils
import tv.vhx.util.Device
import tv.vhx.util.ToastHelper
import tv.vhx.util.connectivity.NetworkHelper
import tv.vhx.util.ui.ExpandableTextView
import tv.vhx.util.ui.theme.ThemeManager
import tv.vhx.video.playback.Playlist
import tv.vhx.video.playback.TrackInfo
import tv.vhx.video.playback.VHXFullscreenBehavior
import tv.vhx.video.playback.VHXVideoPlayer

/**
 * The fragment is also a global layout listener. forceWindowBoundsUpdate registers it, and
 * onGlobalLayout unregisters it after the first pass, so it reacts to only one layout.
 */
class VideoDetailFragment : ModalBaseFragment(), ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * These are the argument keys. They are written by the factories and goToVideoOnPosition, and
     * read again in onCreate, onResume and loadVideoInfo, which rewrite some of them in place.
     */
    companion object {
        const val VIDEO_ID_EXTRA = "VideoDetail.videoId"
        const val PLAYLIST_EXTRA = "VideoDetail.playlist"
        const val POSITION_EXTRA = "VideoDetail.position"
        const val FULLSCREEN_EXTRA = "VideoDetail.fullscreen"
        const val AUTOPLAY_EXTRA = "VideoDetail.autoplay"
        const val NO_SHARE_EXTRA = "VideoDetail.hideShare"
        const val NO_WATCHLIST_EXTRA = "VideoDetail.noWatchlist"
        const val COLOR_EXTRA = "VideoDetail.color"
        const val FIXED_FULLSCREEN_EXTRA = "VideoDetail.FixedFullscreen"

        private const val COMMENT_DETAIL_FRAGMENT_TAG = "VideoDetail.CommentDetailFragment"
        internal const val FADE_DURATION = 150L
        private const val ANIMATION_DURATION = 200L
        private const val START_CAST_PLAYBACK_TIMEOUT = 25000L
        private const val START_LOCAL_PLAYBACK_TIMEOUT = 15000L

        /**
         * POSITION_EXTRA gets the playlist index of videoId, or -1 when the id is absent. For
         * example, playlist ids [7, 9, 12] with videoId 9 store 1; with videoId 5 they store -1,
         * and loadVideoInfo then loads by VIDEO_ID_EXTRA instead.
         */
        fun newInstance(videoId: Long, playlist: Playlist = Playlist(), onFullscreen: Boolean = false): VideoDetailFragment {
            val fragment =  VideoDetailFragment()
            val bundle = Bundle()

            val index = playlist.indexOfFirst { it.id == videoId }

            // Setting currentTrackInfo here means a later loadNewVideo call for the same id
            // returns early instead of reloading.
            fragment.currentTrackInfo = TrackInfo(videoId)

            bundle.putLong(VIDEO_ID_EXTRA, videoId)
            bundle.putParcelable(PLAYLIST_EXTRA, playlist)
            bundle.putInt(POSITION_EXTRA, index)
            bundle.putBoolean(FULLSCREEN_EXTRA, onFullscreen)
            fragment.arguments = bundle

            return fragment
        }

        /**
         * No POSITION_EXTRA is stored, so loadVideoInfo reads the -1 default and loads by id.
         * FIXED_FULLSCREEN_EXTRA turns on fixed fullscreen, hides the top controls and disables
         * the modal layout in onCreate.
         */
        fun newInstanceForTrailer(videoId: Long): VideoDetailFragment {
            val fragment = VideoDetailFragment()
            val bundle = Bundle()
            bundle.putLong(VIDEO_ID_EXTRA, videoId)
            bundle.putParcelable(PLAYLIST_EXTRA, Playlist())
            bundle.putBoolean(FIXED_FULLSCREEN_EXTRA, true)
            fragment.arguments = bundle
            return fragment
        }

    }

    /**
     * The kind of action that needs permission. dispatchAuthorizedAction stores it in
     * lastAuthorizedAction, and onAccessGranted later performs the matching step.
     */
    enum class AuthorizedAction {
        PLAYBACK, DOWNLOAD, COMMENT, MY_LIST
    }

    /**
     * Views are looked up by id through lazyBind and are always accessed with ?., so a missing
     * view turns each step that uses it into a no-op.
     */
    internal val videoWrapper by lazyBind<FrameLayout>(R.id.video_wrapper)
    internal val videoThumbnail by lazyBind<ImageView>(R.id.video_thumbnail)
    private val playerContainer by lazyBind<FrameLayout>(R.id.video_player_container)
    internal val infoTitle by lazyBind<TextView>(R.id.video_info_title)
    internal val infoSubtitle by lazyBind<TextView>(R.id.video_info_subtitle)
    internal val descriptionView by lazyBind<ExpandableTextView>(R.id.video_expandable_description)
    private val videoDetailTabs by lazyBind<TabLayout>(R.id.tab_layout)
    private val tabsViewPager by lazyBind<ViewPager>(R.id.view_pager)
    internal val commentBox by lazyBind<CommentBox>(R.id.comment_box)
    internal val videoActionBar by lazyBind<VHXVideoActionBar>(R.id.video_top_bar)
    private val playIcon by lazyBind<ImageView>(R.id.play_button)
    internal val videoErrorView by lazyBind<VideoErrorView>(R.id.video_error_view)
    internal val outerSeekBar by lazyBind<AppCompatSeekBar>(R.id.outer_seek_bar)
    private val bufferingSpinner by lazyBind<View>(R.id.buffering_progress_bar)
    /**
     * Passed to the player in setupPlayer. isFullscreen() reads its state, so every layout
     * decision follows this one object.
     */
    internal val vhxFullscreenBehavior = VHXFullscreenBehavior(false)

    internal var videoPagerAdapter: VideoPagerAdapter? = null
    internal val productApiClient: VimeoOTTApiClient.ProductApiClient = VimeoOTTApiClient.brandedProductApiClient
    internal var player: VHXVideoPlayer? = null
    internal var video: Video? = null
    internal var cinematicFadeView: View? = null

    /**
     * Remembered so a permission result that arrives later, or an authentication change, knows
     * which action to resume.
     */
    private var lastAuthorizedAction: AuthorizedAction? = null
    /**
     * Created in onViewCreated. heightParams is the container's original LayoutParams object, so
     * updateWindowSizeParams changes its height in place, and refreshLayout swaps between the two
     * objects.
     */
    private var fullscreenParams: RelativeLayout.LayoutParams? = null
    private var heightParams: RelativeLayout.LayoutParams? = null

    internal var autoPlay = false
    /**
     * Set only when stopPlaybackIfNeeded pauses the player. onResume resumes playback only in that
     * case, so a pause the user made is not undone.
     */
    private var wasPlaying = false
    /**
     * Recorded by handleForbiddenAction. onEnteredForeground uses it to resume an ad that the
     * subscription gate interrupted.
     */
    private var wasPlayingAd = false
    /**
     * started becomes true when the player reports ready. isLoadingVideo is true from startPlayer
     * until that report or the timeout. startPlayer starts nothing while either flag is true.
     */
    internal var started = false
    internal var ended = false
    internal var isLoadingVideo = false
    internal var shouldGoFullscreen = false
    internal var postponedEnterAnimation = false
    /**
     * Set by a press on the dim background or by the minimize button. onBackPressed then closes
     * the screen instead of walking back through the video history.
     */
    private var closeNoHistory = false
    internal var cancelLoading = false
    internal var fixedFullscreenMode = false
    internal var shouldGoToNextVideo = false
    internal var hideTopControls = false
    internal var initialTime: Long? = 0L
    /**
     * Index of the loaded video in playlist, or -1 when it was loaded by id alone. setupPlayer
     * derives hasNext and hasPrevious from it.
     */
    internal var playlistPosition = 0

    internal var customAccentColor: Int? = null
    internal var playlist: Playlist = Playlist()
    internal var currentTrackInfo: TrackInfo = TrackInfo()
    internal var playbackRequestDisposable: Disposable? = null
    /**
     * Also added to disposables. Disposing this handle cancels only the latest video fetch,
     * without clearing other subscriptions.
     */
    private var videoLoadDisposable: Disposable? = null
    internal val disposables = CompositeDisposable()

    internal var castManager: CastManager? = null

    /**
     * Holds playlist positions pushed when an Up Next item is selected. onBackPressed pops them to
     * return to earlier videos before it leaves the screen.
     */
    private val videoHistoryBackStack = Stack<Int>()

    /**
     * Carries only the playback-start timeout. removeCallbacksAndMessages(null) on it cancels any
     * pending timeout.
     */
    internal val timeoutHandler by lazy { Handler() }

    /**
     * Every listener method not overridden here is delegated to VhxVideoPlayerListener. These
     * overrides update this fragment's playback flags and views.
     */
    private val vhxVideoPlayerListener = object : VHXVideoPlayer.VHXVideoPlayerListener by VhxVideoPlayerListener(this@VideoDetailFragment) {
        override fun onVhxVideoPlayerReady(isReadyToPlay: Boolean, preventAutoplay: Boolean) {
            isLoadingVideo = false
            // Removing the pending timeout keeps a slow but successful start from being reported
            // as a timeout error.
            timeoutHandler.removeCallbacksAndMessages(null)
            started = true

            // Playback starts automatically only when autoPlay is on and the player does not ask
            // to prevent it; otherwise the player stays ready and waits for a tap.
            if (autoPlay && !preventAutoplay) player?.startPlayback()
        }

        override fun onViewsDidHide(isReadyToShowViews: Boolean) {
            // In picture-in-picture the thumbnail and wrapper are left as they are.
            if (isInPictureInPictureMode()) return

            // The thumbnail fades out over FADE_DURATION (150 ms). Only at the end is it made
            // invisible and disabled, and the player wrapper faded in.
            videoThumbnail?.animate()?.alpha(0F)?.setDuration(FADE_DURATION)?.withEndAction {
                videoThumbnail?.visibility = View.INVISIBLE
                videoThumbnail?.isEnabled = false
                showVideoWrapper()
            }?.start()
        }

        override fun onPlaybackEnded() {
            // The ended flag makes the next tap on the player container replay the video instead
            // of requesting authorization.
            ended = true
            showPlayButton()
        }

        override fun onNextVideoCountdownDismissed() {
            showPlayButton()
        }

        override fun onPlaybackError(exception: Exception) {
            showErrorMessage(exception)
        }
    }

    // region Lifecycle events

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The modal layout is used only on tablets. Fixed fullscreen and fullscreen layouts later
        // turn it off.
        useModalLayout = Device.type == Device.Type.TABLET

        arguments?.let {
            // FULLSCREEN_EXTRA is rewritten to stay true only when autoplay is on, fullscreen was
            // asked for, and no cast session is connected. Autoplay comes from the argument, or
            // from the preference when the argument is absent. Example: fullscreen true with no
            // AUTOPLAY_EXTRA and the autoplay preference off gives false.
            it.putBoolean(FULLSCREEN_EXTRA, it.getBoolean(AUTOPLAY_EXTRA, VHXApplication.preferences.autoplay) && it.getBoolean(FULLSCREEN_EXTRA, false) && !isConnectedToChromecast())
            if (it.getBoolean(FIXED_FULLSCREEN_EXTRA, false)) {
                useModalLayout = false
            } else if (!it.getBoolean(FULLSCREEN_EXTRA, false)) {
                // Outside fullscreen the enter transition waits until the content is ready.
                // postponedEnterAnimation records that it was postponed.
                postponeEnterTransition()
                postponedEnterAnimation = true
            }
        }
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        arguments?.takeIf {
            // Applies only on enter, in fixed fullscreen or fullscreen, and only once, since
            // cinematicFadeView is then set.
            enter && (it.getBoolean(FIXED_FULLSCREEN_EXTRA, false) || it.getBoolean(FULLSCREEN_EXTRA, false)) && cinematicFadeView == null
        }?.let {
            (view as? ViewGroup)?.apply {
                // Immersive system UI flags are applied before the black overlay fades in, so the
                // screen opens directly in a cinematic look.
                activity?.let { activity ->
                    activity.window?.decorView?.systemUiVisibility = VHXFullscreenBehavior.getSystemUiFullscreenFlags(activity)
                }
                // The black view added on top is kept in cinematicFadeView. handleForbiddenAction
                // hides it when the subscription gate is shown.
                val fadeView = View(this.context).apply {
                    setBackgroundColor(Color.BLACK)
                }
                cinematicFadeView = fadeView
                addView(fadeView)
                return AnimationUtils.loadAnimation(context, R.anim.fade_in)
            }
        }
        return super.onCreateAnimation(transit, enter, nextAnim)
    }

    override fun onResume() {
        super.onResume()

        // The screen stays on only while the fragment is resumed; onPause clears the flag.
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        cancelLoading = false

        arguments?.let {
            // autoPlay is read on every resume, with the preference as the default. It is written
            // back so later resumes keep the same value.
            autoPlay = it.getBoolean(AUTOPLAY_EXTRA, VHXApplication.preferences.autoplay)
            it.putBoolean(AUTOPLAY_EXTRA, autoPlay)
        }

        val existingCommentDetailFragment = findCommentDetailFragment()
        if (existingCommentDetailFragment != null) {
            // An open comment detail that belongs to another video is removed, and so is one when
            // no video is loaded. Its video id is read from the comment fragment's own argument.
            val commentVideoId = existingCommentDetailFragment.arguments?.getLong("CommentDetailFragment.CommentVideoId")
            if (commentVideoId != video?.id) {
                childFragmentManager.popBackStack(COMMENT_DETAIL_FRAGMENT_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
        }

        // Playback resumes only if this fragment paused it and it has not ended, no comment detail
        // is open, and nothing is being cast.
        if (!isConnectedToChromecast() && existingCommentDetailFragment == null && wasPlaying && !ended) {
            player?.play()
            wasPlaying = false
        }

        videoPagerAdapter?.refreshComments()

        // Fullscreen is re-entered on the player after a resume so the player's own state matches
        // the behavior object.
        if (isFullscreen()) player?.enterFullscreen()

        AnalyticsClient.onView(AnalyticsClient.View.VIDEO)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = inflate(inflater, R.layout.fragment_video_detail, container)
        // A shared-element transition is set only on Lollipop and later, and only when a non-empty
        // "transition_name" argument exists. The player container and its children are excluded,
        // so only the thumbnail scales.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            layout?.findViewById<View?>(R.id.video_thumbnail)?.apply {
                val transitionName = arguments?.getString("transition_name")
                transitionName?.let {
                    if (it.isNotEmpty()) {
                        ViewCompat.setTransitionName(this, it)
                        val transition = TransitionInflater.from(this@VideoDetailFragment.context)
                                .inflateTransition(R.transition.image_scale_transition)
                                .excludeTarget(R.id.video_player_container, true)
                                .excludeChildren(R.id.video_player_container, true)
                        sharedElementEnterTransition = transition

                        enterTransition = Fade().setStartDelay(50).setDuration(250)
                    }
                }
            }
        }
        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registers for one global layout pass, so the 16:9 player height is recomputed once the
        // window has its real size.
        forceWindowBoundsUpdate()

        setupViews()

        arguments?.let {
            loadVideoInfo(it)
        }

        // Phones are locked to portrait unless the screen opens in fullscreen or fixed fullscreen
        // mode.
        if (Device.type != Device.Type.TABLET && !shouldGoFullscreen && !fixedFullscreenMode) {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // Both parameter objects are captured before refreshLayout runs. If refreshLayout ran
        // first in fullscreen, heightParams would capture the fullscreen parameters instead of the
        // container's original ones.
        fullscreenParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        heightParams = playerContainer?.layoutParams as? RelativeLayout.LayoutParams
        videoWrapper?.setBackgroundColor(Color.BLACK)
        refreshLayout(isFullscreen())
    }

    override fun onPause() {
        super.onPause()
        // onPause passes true explicitly, while onStop relies on the default computed from
        // isResumed.
        stopPlaybackIfNeeded(true)
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onStop() {
        super.onStop()
        stopPlaybackIfNeeded()
        // Cancels a pending start timeout so no error view appears after the screen has stopped.
        timeoutHandler.removeCallbacksAndMessages(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches this fragment's listener so the player no longer calls back into a destroyed
        // fragment.
        player?.removeListener(vhxVideoPlayerListener)
        disposables.clear()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // In picture-in-picture the layout is left alone. Otherwise the fullscreen layout is used
        // only when fullscreen is on and the device is in landscape.
        if (!isInPictureInPictureMode()) {
            newConfig?.let {
                refreshLayout(isFullscreen() && it.orientation == Configuration.ORIENTATION_LANDSCAPE)
            }
        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        // Picture-in-picture always uses the fullscreen layout with the action bar hidden. Leaving
        // it restores the layout that matches the current fullscreen state.
        if (isInPictureInPictureMode) {
            videoActionBar?.visibility = View.INVISIBLE
            refreshLayout(true)
        } else {
            videoActionBar?.visibility = View.VISIBLE
            refreshLayout(isFullscreen())
        }

        // When picture-in-picture closes before playback ever started, the play button is shown if
        // a player exists and is not playing.
        if (!isInPictureInPictureMode && !started) {
            val currentPlayer = player
            if (currentPlayer != null && !currentPlayer.isPlaying) {
                showPlayButton()
            }
        }
    }

    // endregion

    // region Listeners

    override fun onGlobalLayout() {
        // Runs after the first layout pass. It recomputes the 16:9 height and then removes itself.
        updateWindowSizeParams()
        activity?.window?.decorView?.rootView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
    }

    /**
     * Returns true when the press was handled here and false to let the activity close the screen.
     * In the closeNoHistory or fixed-fullscreen branch the video history is skipped. In the other
     * branch, these are tried in order: exit fullscreen, pop comment detail, go back to the
     * previous video, leave with the cast session kept, or destroy the player and leave.
     */
    override fun onBackPressed(): Boolean {
        return when {
            closeNoHistory || fixedFullscreenMode -> when {
                isFullscreen() -> {
                    // A one-shot listener that removes itself and then forwards the back press to
                    // the activity once fullscreen has been left. The screen is therefore closed
                    // only after the exit from fullscreen.
                    vhxFullscreenBehavior.addOnFullscreenStateChangedListener(object : FullscreenBehavior.OnFullscreenStateChangedListener {
                        override fun onChange(isFullscreen: Boolean) {
                            vhxFullscreenBehavior.removeOnFullscreenStateChangedListener(this)
                            activity?.onBackPressed()
                        }
                    })
                    vhxFullscreenBehavior.exitFullscreen()

                    true
                }
                else -> {
                    // With history present, a slide return transition is used, and the thumbnail
                    // is excluded from the shared-element fade.
                    if (!videoHistoryBackStack.isEmpty()) {
                        returnTransition = Slide()
                        sharedElementReturnTransition = Fade().excludeTarget(R.id.video_thumbnail, true)
                    }
                    disposables.clear()

                    false
                }
            }
            else -> {
                when {
                    isFullscreen() -> player?.toggleFullscreen()
                    popCommentDetailFragmentIfNeeded() -> videoPagerAdapter?.refreshComments()
                    !videoHistoryBackStack.isEmpty() -> goToVideoOnPosition(videoHistoryBackStack.pop())
                    // When casting, the screen closes without destroying the player, so the cast
                    // session continues.
                    isConnectedToChromecast() -> return false
                    else -> {
                        // cancelLoading marks the load as cancelled before the player service
                        // destroys the player and subscriptions are cleared.
                        cancelLoading = true
                        homeActivity?.requestVHXPlayerService { it.destroyPlayer() }
                        disposables.clear()

                        return false
                    }
                }
                true
            }
        }
    }

    override fun onEnteredForeground() {
        // Resumes an ad that handleForbiddenAction saw playing before the subscription gate took
        // over.
        if (wasPlayingAd) {
            player?.play()
        }
        super.onEnteredForeground()
    }

    override fun onDimBackgroundPressed(): Unit? {
        // A tap outside the modal closes the screen directly instead of returning to earlier
        // videos.
        closeNoHistory = true
        return super.onDimBackgroundPressed()
    }

    override fun onAuthenticateStateChanged(isAuthenticated: Boolean) {
        // After sign-in or sign-out, the last requested action is resumed when permission is now
        // held, and the comment box is updated either way.
        if (PermissionManager.hasPermission()) {
            onAccessGranted()
        }
        commentBox?.updateCommentBoxPermissions()
    }

    // endregion

    // region Setup and layout

    internal fun stopPlaybackIfNeeded(isFragmentPaused: Boolean = !isResumed) {
        homeActivity?.let {
            if (!isConnectedToChromecast()) {
                it.requestVHXPlayerService { vhxPlayerService ->
                    vhxPlayerService.currentPlayer?.let { player ->
                        when (player.isCasting) {
                            true -> { /* no-op */ }
                            false -> {
                                val playerPaused = player.isPlaying && !ended && isFragmentPaused &&
                                        !VHXApplication.preferences.backgroundAudio &&
                                        videoErrorView?.isShown != true &&
                                        !isInPictureInPictureMode()

                                debugLog("is playing: ${player.isPlaying}, is paused: $isFragmentPaused")

                                if (playerPaused) {
                                    // Recording wasPlaying lets onResume restart exactly the
                                    // playback paused here.
                                    wasPlaying = true
                                    player.pause()
                                }

                            }
                        }
                    }

                    if (isRemoving && !isConnectedToChromecast()) {
                        cancelLoading = true
                        vhxPlayerService.destroyPlayer()
                    }
                }

            }
        }
    }

    /**
     * In fullscreen or fixed-fullscreen mode the player container fills its parent and the info
     * area is hidden. Otherwise the 16:9 height is recomputed and restored, and the modal layout
     * comes back on tablets.
     */
    internal fun refreshLayout(isFullscreen: Boolean) {
        val viewGroup = findViewById(R.id.video_info_container)
        if (isFullscreen || fixedFullscreenMode) {

            activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

            playerContainer?.layoutParams = fullscreenParams
            viewGroup?.visibility = View.GONE
            useModalLayout = false
        } else {
            updateWindowSizeParams()

            playerContainer?.layoutParams = heightParams
            viewGroup?.visibility = View.VISIBLE
            useModalLayout = Device.type == Device.Type.TABLET

            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    private fun forceWindowBoundsUpdate() {
        activity?.window?.decorView?.viewTreeObserver?.addOnGlobalLayoutListener(this)
    }

    /**
     * Example: a modalWidth of 1080 gives 1080 × 9 / 16 = 607.5, which toInt truncates to 607.
     */
    private fun updateWindowSizeParams() {
        // Keep the player at a 16:9 ratio of the modal width
        heightParams?.height = (modalWidth * 9f / 16f).toInt()
    }

    private fun setupViews() {
        setupOuterSeekBar()

        // A tap on the player container is handled by PlayerContainerClickListener.
        playerContainer?.let { it.setOnClickListener(PlayerContainerClickListener(it, this)) }
        // Retry hides the error and calls startPlayer. That call restarts loading only because a
        // timeout or failure left started false and isLoadingVideo cleared.
        videoErrorView?.setActionPressed {
            hideErrorMessage()
            startPlayer()
        }
        videoActionBar?.setActionCallback { action ->
            when (action) {
                is VHXVideoActionBar.Action.MinimizeButtonPressed -> {
                    // Minimize closes without walking the video history, removing any open comment
                    // detail first.
                    closeNoHistory = true
                    popCommentDetailFragmentIfNeeded()
                    homeActivity?.onBackPressed()
                }
                is VHXVideoActionBar.Action.DialogDismiss -> {
                    // Closing a dialog puts the window back into fullscreen when fullscreen is
                    // still on.
                    if (isFullscreen()) vhxFullscreenBehavior.enterFullscreen()
                }
                is VHXVideoActionBar.Action.Forbidden -> when (action.target) {
                    VHXVideoActionBar.Action.Forbidden.Target.WATCH_LIST -> AuthorizedAction.MY_LIST
                    VHXVideoActionBar.Action.Forbidden.Target.DOWNLOAD -> AuthorizedAction.DOWNLOAD
                }.let {
                    dispatchAuthorizedAction(it)
                }
                else -> { }
            }
        }
    }

    private fun setupOuterSeekBar() {
        outerSeekBar?.apply {
            // The outer seek bar only shows progress: it is centred, has no split track and has
            // its thumb hidden.
            centerAlignSeekBar()
            appCompatSplitTrack = false
            hideThumb()
        }
    }

    internal fun setupCommentBox() {
        // Nothing is configured until video is loaded. A forbidden comment opens the subscription
        // gate, a permission request goes through COMMENT authorization, and a posted comment
        // refreshes the comment list.
        video?.let { safeVideo ->
            commentBox?.configureForVideo(safeVideo) { action ->
                when (action) {
                    is CommentBox.Action.Forbidden -> {
                        homeActivity?.launchSubscriptionGateIfNeeded(true, LaunchOptions(
                                launchAnimation = LaunchAnimation.SLIDE
                        ))
                    }
                    is CommentBox.Action.RequestPermission -> {
                        dispatchAuthorizedAction(AuthorizedAction.COMMENT)
                    }
                    is CommentBox.Action.CommentPosted -> {
                        videoPagerAdapter?.refreshComments()
                    }
                    else -> { }
                }
            }
        }
    }

    private fun findCommentDetailFragment(): CommentDetailFragment? {
        // Returns null when no fragment has the tag or when the tagged fragment is not a
        // CommentDetailFragment.
        childFragmentManager.findFragmentByTag(COMMENT_DETAIL_FRAGMENT_TAG)?.let {
            if (it is CommentDetailFragment) {
                return it
            }
        }
        return null
    }

    /**
     * Returns the value from commitAllowingStateLoss, or null when no video is loaded. The back
     * stack entry uses the same tag, so an inclusive pop by that tag removes the detail.
     */
    private fun presentCommentDetailForComment(comment: Comment): Int? = video?.let { video ->
        childFragmentManager.beginTransaction().run {
            val commentDetailFragment = CommentDetailFragment.newInstance(video, comment, CommentActionHandler(video, this@VideoDetailFragment, comment))
            setReorderingAllowed(true)
            setCustomAnimations(R.anim.push_up_in, 0, 0, R.anim.push_down_out)
            add(R.id.video_info_container, commentDetailFragment, COMMENT_DETAIL_FRAGMENT_TAG)
            addToBackStack(COMMENT_DETAIL_FRAGMENT_TAG)
            commitAllowingStateLoss()
        }
    }

    /**
     * Returns true when a comment detail was popped. If popping fails with IllegalStateException
     * after state was saved, it returns false, so onBackPressed moves on to its next case.
     */
    private fun popCommentDetailFragmentIfNeeded() : Boolean {
        return try {
             childFragmentManager.popBackStackImmediate(COMMENT_DETAIL_FRAGMENT_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        } catch (e: java.lang.IllegalStateException) {
            debugLog("Attempting to popBackStackImmediate() after onSaveInstanceState() has being called")
            e.printStackTrace()
            false
        }
    }

    internal fun setupVideoPager() {
        video?.let { v ->
            val adapter = VideoPagerAdapter(v, playlistPosition, playlist, commentBox).apply {
                setOnUpNextItemActionCallback { action ->
                    if (hasStartedPostponedTransition && action is VHXListItemHolder.ItemAction.Selected) {
                        // Example: playlist ids [4, 8, 15] with item 15 selected go to position 2.
                        // An id not in the playlist gives -1, which takeIf drops.
                        this@VideoDetailFragment.playlist.indexOfFirst{ it.id == action.item.id }.takeIf { it >= 0 }?.let {
                            goToVideoOnPosition(it, this@VideoDetailFragment.autoPlay, true)
                        }
                    }
                }
                setOnCommentSelectedListener { comment -> presentCommentDetailForComment(comment) }
            }

            tabsViewPager?.adapter = adapter
            // With tabs to show, the description collapses and scrolls with the app bar. Without
            // tabs, it stays fully expanded and the tab bar is hidden.
            if (adapter.count != 0) {
                setDescriptionViewAlwaysExpanded(false)
                videoDetailTabs?.apply {
                    setupWithViewPager(tabsViewPager, false)
                    customAccentColor?.let { setSelectedTabIndicatorColor(it) }
                    addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                        override fun onTabSelected(tab: TabLayout.Tab?) {
                            tab?.let { tabsViewPager?.currentItem = it.position }
                        }

                        override fun onTabUnselected(tab: TabLayout.Tab?) { }

                        override fun onTabReselected(tab: TabLayout.Tab?) { }
                    })
                }
            } else {
                setDescriptionViewAlwaysExpanded(true)
                videoDetailTabs?.clearOnTabSelectedListeners()
            }
            videoPagerAdapter = adapter
        }
        // Runs even when no video is loaded.
        tabsViewPager?.clipToPadding = false
    }

    private fun loadVideoInfo(bundle: Bundle) {
        fixedFullscreenMode = bundle.getBoolean(FIXED_FULLSCREEN_EXTRA, false)
        // The fixed fullscreen flag also hides the top controls.
        hideTopControls = bundle.getBoolean(FIXED_FULLSCREEN_EXTRA, false)
        // A missing colour leaves customAccentColor null.
        customAccentColor = bundle.takeIf { it.containsKey(COLOR_EXTRA) }?.getInt(COLOR_EXTRA)
        playlistPosition = bundle.getInt(POSITION_EXTRA, -1)
        playlist = bundle.getParcelable<Playlist>(PLAYLIST_EXTRA) ?: Playlist()
        shouldGoFullscreen = bundle.getBoolean(FULLSCREEN_EXTRA, false)

        // The position is clamped to the last entry. Example: size 3 with position 5 loads index
        // 2. An empty playlist or a negative position falls back to VIDEO_ID_EXTRA.
        if (playlist.isNotEmpty() && playlistPosition >= 0) {
            val actualPosition = if (playlistPosition < playlist.size) playlistPosition else playlist.size - 1
            loadVideo(playlist[actualPosition].id, bundle)
        } else {
            // Only a positive id is loaded. A missing or zero id shows a toast and closes the
            // screen.
            bundle.getLong(VIDEO_ID_EXTRA, 0L).takeIf { it > 0L }?.let{ id ->
                loadVideo(id, bundle)
            } ?: run {
                ToastHelper.showToast(context, R.string.video_could_not_load_details)
                activity?.onBackPressed()
            }
        }
    }

    private fun loadVideo(videoId: Long,  bundle: Bundle) {
        // Logs the view before the fetch, which runs on the io scheduler and delivers its result
        // on the main thread. A failure shows a toast and goes back; a success is handled by
        // VideoLoadHandler with the client and the bundle.
        AnalyticsClient.sendViewEvent(AnalyticsClient.View.VIDEO, videoId = videoId)

        // Kept in disposables, so clearing them (onDestroy, back) stops this callback from
        // running; loadNewVideo stops it when another video is asked for.
        disposables.add(productApiClient.video(videoId).run {
            get().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                            onError = {
                                VHXApplication.showToast(R.string.video_could_not_load_details)
                                activity?.onBackPressed()
                            },
                            onSuccess = VideoLoadHandler(this@VideoDetailFragment, this, bundle)
            )
        }.also { videoLoadDisposable = it })
    }

    internal fun setupViewsWithVideo(bundle: Bundle) {
        SetupViewsWithVideoAction(this, bundle).invoke()
    }

    /**
     * true gives a description that always fills the space, a scrolling-view behavior, no scroll
     * flag and MATCH_PARENT heights. false gives the default app bar behavior, a description that
     * scrolls away, and WRAP_CONTENT heights.
     */
    private fun setDescriptionViewAlwaysExpanded(expand: Boolean) {
        descriptionView?.setAlwaysExpanded(expand)
        videoDetailTabs?.visibility = if(expand) View.GONE else View.VISIBLE
        val layout = findViewById(R.id.info_and_tabs_bar_layout) as AppBarLayout?
        val layoutParams = layout?.layoutParams as? CoordinatorLayout.LayoutParams
        layoutParams?.behavior = when(expand) {
            true -> AppBarLayout.ScrollingViewBehavior()
            false -> AppBarLayout.Behavior()
        }

        val textLayoutParams = descriptionView?.layoutParams as? AppBarLayout.LayoutParams
        textLayoutParams?.scrollFlags = when(expand) {
            true -> 0
            false -> AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
        }

        val height = when(expand) {
            true -> ViewGroup.LayoutParams.MATCH_PARENT
            else -> ViewGroup.LayoutParams.WRAP_CONTENT
        }
        layoutParams?.height = height
        textLayoutParams?.height = height
    }

    // endregion

    // region Helpers

    internal fun isFullscreen(): Boolean = vhxFullscreenBehavior.isFullscreen()

    /**
     * Returns the cached castManager. The value is refreshed only if requestCastManager runs its
     * callback before returning; otherwise the previous value, possibly null, is returned.
     */
    private fun getCastManager(): CastManager? {
        homeActivity?.requestCastManager {
            castManager = it
        }
        return castManager
    }

    /**
     * Reports false when no cast manager is available.
     */
    internal fun isConnectedToChromecast(): Boolean {
        getCastManager()?.let {
            return it.isConnected()
        }
        return false
    }

    /**
     * True only when the cast session reports a video id equal to videoID.
     */
    internal fun isVideoPlayingOnChromecast(videoID: Long): Boolean {
        getCastManager()?.getPlaybackInfo()?.getVideoId()?.let {
            return (it == videoID)
        }
        return false
    }

    /**
     * With this mode the keyboard does not resize the layout when the comment box takes focus.
     */
    override fun overrideWindowSoftInputMode(): Int = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING

    // endregion

    // region Video player

    internal val startPlaybackTimeout: Long
        get() = when {
            // Evaluated when the timeout is posted, so the cast state at that moment picks 25 s or
            // 15 s.
            isConnectedToChromecast() -> START_CAST_PLAYBACK_TIMEOUT
            else -> START_LOCAL_PLAYBACK_TIMEOUT
        }

    private fun startPlayer() {
        // Any pending playback request is disposed, and the play button is hidden, even when
        // loading is already underway.
        playbackRequestDisposable?.dispose()
        hidePlayButton(true)

        // A second tap while loading or after start does nothing more, so only one start and one
        // timeout are pending at a time.
        if (!started && !isLoadingVideo) {
            isLoadingVideo = true
            if (videoWrapper != null) {
                homeActivity?.requestVHXPlayerService { service ->
                    playerContainer?.let { StartPlayerAction(it, this).invoke(service) }
                    // If the ready callback has not arrived in time (15 s local, 25 s cast), the
                    // load ends and a timeout error is shown, so retry can start again. The
                    // callback is cancelled in onVhxVideoPlayerReady, onStop and loadNewVideo.
                    timeoutHandler.postDelayed({
                        if (!started) {
                            isLoadingVideo = false
                            showErrorMessage(TimeoutException())
                        }
                    }, startPlaybackTimeout)
                }
            }
        }
    }

    internal fun showErrorMessage(exception: Exception? = null) {
        // The error type is chosen in order. A timeout wins even when casting. Then casting with
        // DRM gives CAST_DRM, casting alone gives CAST, being offline gives NETWORK, and anything
        // else gives GENERIC. Example: a connected cast, no exception and a DRM callback give
        // CAST_DRM.
        val isDisconnected = !NetworkHelper.isNetworkAvailable(context)
        val hasDRM = player?.playbackInfo?.mediaDrmCallback != null

        videoErrorView?.showAs(
                when {
                    exception is TimeoutException -> VideoErrorView.ErrorType.TIMEOUT
                    isConnectedToChromecast() && hasDRM -> VideoErrorView.ErrorType.CAST_DRM
                    isConnectedToChromecast() -> VideoErrorView.ErrorType.CAST
                    isDisconnected -> VideoErrorView.ErrorType.NETWORK
                    else -> VideoErrorView.ErrorType.GENERIC
                }
        )

        // With the error shown, playback is paused and the player controls are hidden, but the
        // action bar stays usable.
        hidePlayButton(true)
        player?.pause()
        player?.controls?.hideAllControls()
        videoActionBar?.setActionButtonsVisible(true)
        videoActionBar?.setMinimizeButtonVisible(true)
    }

    internal fun hideErrorMessage() {
        videoErrorView?.hide()
        player?.controls?.showAllControls()
    }

    internal fun resetPlayer() {
        // Returns the screen to its pre-playback look. The play button is skipped in
        // picture-in-picture.
        player?.controls?.hide()
        hideVideoWrapper()

        if (!isInPictureInPictureMode()) {
            showPlayButton()
        }
    }

    internal fun setupPlayer() {
        // Does nothing without a context or a player.
        val context = context ?: return
        player?.let { vhxVideoPlayer ->
            vhxVideoPlayer.addListener(vhxVideoPlayerListener)

            // The previous controls are unregistered from both listener lists before new controls
            // are attached, so they stop receiving player and ad events.
            vhxVideoPlayer.controls?.let { oldControls ->
                vhxVideoPlayer.removeVideoPlayerListener(oldControls)
                vhxVideoPlayer.removeVideoPlayerAdListener(oldControls)
            }

            val controls: VimeoPlayerControls = VimeoPlayerControls(vhxVideoPlayer, context).apply {
                setControlsListener(vimeoPlayerControlsListener)

                // Continuous playback needs both a login and the preference.
                val continuousPlayback = VHXApplication.preferences.isLoggedIn && VHXApplication.preferences.continuousPlayback
                val seekBar = outerSeekBar
                // Example: position 0 in a playlist of 3 gives hasNext true and hasPrevious false;
                // position 2 gives the reverse.
                val hasNext = (playlistPosition + 1 < playlist.size)
                val hasPrevious = (playlistPosition - 1 >= 0)
                // A scheduled live event shows its label followed by the formatted date; without a
                // schedule the not-started text is used.
                val scheduledTimeText = video?.scheduledAt?.let {
                    "${vhxVideoPlayer.context.getString(R.string.live_event_scheduled_for)}${ DateUtils.getFormattedDateTime(it, true) }"
                } ?: vhxVideoPlayer.context.getString(R.string.live_event_not_started)
                val liveEventFinished = vhxVideoPlayer.context.getString(R.string.live_event_finished)
                setConfig(VimeoPlayerControlsConfig(continuousPlayback, seekBar, hasNext, hasPrevious, scheduledTimeText = scheduledTimeText, liveEventCompleteText = liveEventFinished))
                if (fixedFullscreenMode) setProfile(VimeoPlayerControlProfile.FIXED_FULLSCREEN)

                setCustomBufferingSpinner(bufferingSpinner)
            }

            vhxVideoPlayer.controls = controls
            // The owner activity is set before the behavior is handed to the player.
            vhxFullscreenBehavior.ownerActivity = activity
            vhxVideoPlayer.setFullscreenBehavior(vhxFullscreenBehavior)
        }
    }

    internal fun showVideoWrapper() {
        // Fades in over 300 ms from alpha 0. The wrapper becomes visible at the start and enabled
        // only at the end, and the outer progress is reset to 0.
        videoWrapper?.let { view ->
            view.alpha = 0F
            view.animate()
                    .alpha(1F)
                    .setDuration(300L)
                    .withStartAction {
                        view.visibility = View.VISIBLE
                    }
                    .withEndAction {
                        view.isEnabled = true
                    }
                    .start()
        }
        outerSeekBar?.let {
            it.progress = 0
            it.hideThumb()
        }
    }

    internal fun hideVideoWrapper() {
        // Fades out over 300 ms and then disables the wrapper. The spinner and the outer seek bar
        // are hidden at once, and progress is reset.
        videoWrapper?.let {
            it.animate()
                    .alpha(0F)
                    .setDuration(300L)
                    .withEndAction {
                        it.visibility = View.INVISIBLE
                        it.isEnabled = false
                    }.start()
        }
        bufferingSpinner?.visibility = View.INVISIBLE
        outerSeekBar?.let {
            it.visibility = View.INVISIBLE
            it.progress = 0
            it.hideThumb()
        }
    }

    internal fun showPlayButton() {
        // The play button appears only when the error view exists and is not shown. The action bar
        // buttons are shown either way.
        if (videoErrorView?.isShown == false) {
            playIcon?.let {
                // A hidden button is made visible and faded in from its current alpha. An already
                // visible one is animated back to full alpha.
                if (it.visibility != View.VISIBLE) {
                    it.visibility = View.VISIBLE
                    ViewCompat.animate(it).cancel()
                    ViewCompat.animate(it).alpha(1f).setDuration(ANIMATION_DURATION).start()
                } else {
                    it.animate().alpha(1f).setDuration(ANIMATION_DURATION).start()
                }
            }
        }
        videoActionBar?.setMinimizeButtonVisible(true)
        videoActionBar?.setActionButtonsVisible(true)
    }

    internal fun hidePlayButton(animated: Boolean) {
        playIcon?.let {
            // Acts only on a visible button. The animated path sets GONE after a 200 ms fade.
            if (it.visibility == View.VISIBLE) {
                if (animated) {
                    ViewCompat.animate(it).alpha(0f).setDuration(ANIMATION_DURATION).withEndAction {
                        it.visibility = View.GONE
                    }.start()
                } else {
                    it.visibility = View.GONE
                }
            }
        }
    }

    internal fun dispatchAuthorizedAction(authorizedAction: AuthorizedAction) {
        lastAuthorizedAction = authorizedAction

        // && binds tighter than ||. Access is granted at once for playback with permission for
        // this video, or for downloading a purchased video. Any other case asks PermissionManager
        // to refresh the permission status, and does nothing when no activity is attached.
        if (authorizedAction == AuthorizedAction.PLAYBACK && PermissionManager.hasPermission(video) || authorizedAction == AuthorizedAction.DOWNLOAD && PurchaseManager.isPurchaseVideo(video)) {
            onAccessGranted()
        } else {
            activity?.let {
                PermissionManager.updatePermissionStatus(it) { permissionGranted ->
                    if (permissionGranted) {
                        onAccessGranted()
                    } else {
                        handleForbiddenAction()
                    }
                }
            }
        }
    }

    private fun handleForbiddenAction() {
        // Exits fullscreen and opens the subscription gate, then records whether an ad was playing
        // so it can be resumed later.
        showSubscribeDialog()

        wasPlayingAd = player?.isDisplayingAd == true

        cinematicFadeView?.let { fadeView ->
            if (fadeView.visibility == View.VISIBLE) {
                // A visible cinematic overlay is removed half an animation later (100 ms), after
                // the theme's status bar flags are restored.
                activity?.window?.decorView?.systemUiVisibility = ThemeManager.getThemeStatusBarFlags(activity) or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                fadeView.postDelayed({ fadeView.visibility = View.GONE }, ANIMATION_DURATION / 2)
            }
        }

        // The play button is shown when nothing has started or is loading, or when playback has
        // ended. Otherwise a loading or playing player is paused.
        if ((!started && !isLoadingVideo) || ended) {
            showPlayButton()
        } else {
            if (isLoadingVideo || player?.isPlaying == true) {
                player?.pause()
            }
        }
    }

    internal fun onPlayerContainerClicked() {
        if (ended) {
            // Replays from the start. A live stream is restarted through the full player setup,
            // which starts again only once started is cleared, and a null video does nothing
            // beyond clearing ended.
            player?.playbackInfo?.setInitialTime(0L)
            when (video?.isLiveStream) {
                true -> {
                    started = false
                    startPlayer()
                }
                false -> {
                    player?.startPlayback()
                    hidePlayButton(false)
                }
                null -> Unit
            }
            ended = false
        } else {
            // Any other tap asks for playback, which is subject to the permission check.
            dispatchAuthorizedAction(AuthorizedAction.PLAYBACK)
        }
    }

    private fun showSubscribeDialog() {
        // Leaves fullscreen first so the gate is not shown over an immersive player.
        vhxFullscreenBehavior.exitFullscreen()
        homeActivity?.launchSubscriptionGate(LaunchOptions(launchAnimation = LaunchAnimation.SLIDE))
    }

    private fun onAccessGranted() {
        // Comment permissions and Up Next are always refreshed. When onAuthenticateStateChanged
        // calls this before any action was requested, only these refreshes happen.
        commentBox?.updateCommentBoxPermissions()
        videoPagerAdapter?.reloadUpNext()

        lastAuthorizedAction?.let { action ->
            when (action) {
                AuthorizedAction.COMMENT -> {
                    // An open comment detail gets its permissions updated; otherwise the comment
                    // box keyboard opens.
                    val commentDetailFragment = findCommentDetailFragment()
                    if (commentDetailFragment != null) {
                        commentDetailFragment.updateCommentPermissions()
                    } else {
                        commentBox?.showKeyboard()
                    }
                }
                AuthorizedAction.PLAYBACK -> startPlayer()
                AuthorizedAction.MY_LIST -> videoActionBar?.performWatchlistAction()
                AuthorizedAction.DOWNLOAD -> videoActionBar?.performDownloadAction()
            }
        }
    }

    // endregion

    // region Callbacks

    private val vimeoPlayerControlsListener: VimeoPlayerControls.VimeoPlayerControlsListener = object : VimeoPlayerControls.VimeoPlayerControlsListener by VimeoControlsListener(this@VideoDetailFragment) {
        override fun onNextVideoSelected() {
            // Next and previous use the current video's index in playlist. goToVideoOnPosition
            // ignores indexes out of range. Example: ids [3, 5] with video 5 give index 1, and
            // next asks for 2, which is ignored.
            playlist.indexOfFirst{ it.id == video?.id }.takeIf { it >= 0 }?.let {
                goToVideoOnPosition(it + 1)
            }
        }

        override fun onPreviousVideoSelected() {
            playlist.indexOfFirst{ it.id == video?.id }.takeIf { it >= 0 }?.let {
                goToVideoOnPosition(it - 1)
            }
        }
    }

    // endregion

    // region Video navigation

    internal fun goToVideoOnPosition(position: Int, autoPlay: Boolean = true, addToVideoHistoryBackStack: Boolean = false) {
        // Nothing happens for a position outside the playlist or when the fragment is not visible.
        if (position >= playlist.size || position < 0 || !isVisible) return

        if (addToVideoHistoryBackStack) {
            // The position being left is pushed, so Back returns to it.
            videoHistoryBackStack.push(playlistPosition)
        }
        val bundle = Bundle()
        bundle.putParcelable(PLAYLIST_EXTRA, playlist)
        bundle.putLong(VIDEO_ID_EXTRA, playlist[position].id)
        customAccentColor?.let { bundle.putInt(COLOR_EXTRA, it) }
        bundle.putInt(POSITION_EXTRA, position)
        // Autoplay carries over only while the fragment is resumed.
        bundle.putBoolean(AUTOPLAY_EXTRA, autoPlay && isResumed)
        bundle.putBoolean(FULLSCREEN_EXTRA, isFullscreen())
        // arguments are replaced only while the fragment is resumed; loadNewVideo gets the bundle
        // either way.
        if (isResumed) {
            arguments = bundle
        }
        loadNewVideo(bundle)
    }

    fun loadNewVideo(args: Bundle) {
        val videoId = args.getLong(VIDEO_ID_EXTRA, -1L)
        // Loading is skipped when the target id equals currentTrackInfo.trackID, the id of the
        // video shown or being loaded (set by newInstance, here and once a video loads). A
        // negative id, including the -1 default, never matches.
        if (videoId >= 0 && videoId == currentTrackInfo.trackID) {
            return
        }
        // Recorded before loading, so a repeated request for the same video returns early.
        currentTrackInfo = TrackInfo(videoId)

        timeoutHandler.removeCallbacksAndMessages(null)

        // The old controls are detached from this fragment's listener so they can no longer
        // trigger next or previous during the switch.
        player?.controls?.setControlsListener(null)
        popCommentDetailFragmentIfNeeded()

        // All playback flags are reset so startPlayer and the lifecycle handlers treat the next
        // video as new.
        video = null
        autoPlay = false
        started = false
        isLoadingVideo = false
        wasPlaying = false
        ended = false

        // Pending playback and fetch subscriptions are disposed before the new fetch, so a late
        // result from the previous video cannot be applied.
        playbackRequestDisposable?.dispose()
        videoLoadDisposable?.dispose()

        homeActivity?.requestVHXPlayerService { it.destroyPlayer() }

        // The playlist is cleared here and rebuilt from args by loadVideoInfo.
        playlist = Playlist()
        hideErrorMessage()
        hideVideoWrapper()

        loadVideoInfo(args)
    }

    // endregion

}
