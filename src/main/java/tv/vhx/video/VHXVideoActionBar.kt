/*
 * A video-screen toolbar that inflates its own title/subtitle layout and a menu with share,
 * watch-list and sync items, and reports user actions to one callback as Action values. setVideo
 * passes the current video to the sync button and both action providers, and setActionCallback
 * hands the same callback to both providers. Three flags track whether the minimize button, the
 * title and the action buttons are shown, and the whole bar fades out only when all three are off.
 * A menu item is only made visible while it is enabled.
 */
package tv.vhx.video

import android.content.Context
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import android.support.v4.view.MenuItemCompat
import android.support.v7.widget.Toolbar
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import tv.vhx.R
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.models.video.Video
import tv.vhx.extension.asActivity
import tv.vhx.util.download.ui.VideoSyncButton
import tv.vhx.util.share.ShareIntentBuilder

class VHXVideoActionBar : Toolbar {

    companion object {
        private const val ANIMATION_DURATION = 300L
    }

    /**
     * Events sent to actionCallback; within this class only MinimizeButtonPressed and
     * DialogDismiss are raised.
     */
    sealed class Action {
        object MinimizeButtonPressed : Action()
        object DialogDismiss : Action()
        class Forbidden(val target: Target) : Action() {
            enum class Target { WATCH_LIST, DOWNLOAD }
        }
    }

    internal var video: Video? = null
    internal var actionCallback: ((Action) -> Unit)? = null

    /**
     * These lazy views are looked up on first use, which is after setup has inflated
     * video_actionbar into this toolbar.
     */
    private val titleContainer: LinearLayout by lazy { findViewById<LinearLayout>(R.id.title_container) }
    private val titleTextView: TextView by lazy { findViewById<TextView>(R.id.title) }
    private val subtitleTextView: TextView by lazy { findViewById<TextView>(R.id.subtitle) }

    /**
     * All three flags start true, matching the bar's initial state; updateBarVisibility ORs them
     * together.
     */
    private var showingMinimizeButton = true
    private var showingTitleContainer = true
    private var showingActionButtons = true

    /**
     * These look up items in the menu that setup inflates. The casts below assume the menu
     * declares these provider and action-view types; any other type throws ClassCastException on
     * first access.
     */
    private val watchListMenuItem: MenuItem by lazy { menu.findItem(R.id.action_add_to_playlist) }
    internal val watchListActionProvider: WatchListActionProvider by lazy {
        MenuItemCompat.getActionProvider(watchListMenuItem) as WatchListActionProvider
    }

    internal val syncMenuItem: MenuItem by lazy { menu.findItem(R.id.action_sync) }
    private val syncButton: VideoSyncButton by lazy { syncMenuItem.actionView as VideoSyncButton }
    internal val syncButtonActionProvider: SyncVideoActionProvider by lazy {
        MenuItemCompat.getActionProvider(syncMenuItem) as SyncVideoActionProvider
    }

    private val shareMenuItem: MenuItem by lazy { menu.findItem(R.id.action_share) }


    /**
     * Every constructor runs setup, so the layout and menu exist before any lazy property is read.
     */
    constructor(context: Context) : super(context) {
        setup()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setup()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setup()
    }

    /**
     * Neither override calls super, so text goes to the custom title TextView and the Toolbar's
     * built-in title is never set.
     */
    override fun setTitle(title: CharSequence?) {
        titleTextView.text = title
    }

    override fun setTitle(@StringRes resId: Int) {
        titleTextView.setText(resId)
    }

    private fun setup() {
        // Inflate components into this toolbar
        LayoutInflater.from(context).inflate(R.layout.video_actionbar, this, true)

        // Setup minimize button behavior
    	setNavigationIcon(R.drawable.ic_close)
        setNavigationOnClickListener { actionCallback?.invoke(Action.MinimizeButtonPressed) }

        // Inflate menus
        inflateMenu(R.menu.menu_video)

        // Setup menu item click handler
        setOnMenuItemClickListener { menuItem ->

            when (menuItem.itemId) {

                R.id.action_share -> {
                    // With no video set, the tap is consumed and nothing happens.
                    val currentVideo = video ?: return@setOnMenuItemClickListener true

                    // The handler returns early only when both an activity and a share dialog are
                    // obtained. If either is missing, control falls through to the logging line
                    // and the handler still returns true.
                    context.asActivity?.also { activity ->
                        ShareIntentBuilder()
                                .buildForVideo(activity, currentVideo)
                                ?.also { shareSheetDialog ->
                                    shareSheetDialog.setOnDismissListener { actionCallback?.invoke(Action.DialogDismiss) }
                                    shareSheetDialog.show()
                                    return@setOnMenuItemClickListener true
                                }
                    }

                    AnalyticsClient.logException(ClassCastException("${context.javaClass} cannot be cast to android.app.Activity"))
                }

                R.id.action_add_to_playlist -> { watchListActionProvider.onPerformDefaultAction() }

                R.id.action_sync -> { syncButtonActionProvider.onPerformDefaultAction() }

                else -> {/* noop */}
            }

            // Every item click, including unknown ids, is reported as handled.
            true
        }

    }

    /**
     * For example, if the title and action buttons are hidden but the minimize button is shown,
     * the bar stays visible. Once all three are false, the bar fades to INVISIBLE.
     */
    private fun updateBarVisibility() {
        val visible = showingMinimizeButton || showingTitleContainer || showingActionButtons
        toggleViewVisibilityAnimated(this, if (visible) View.VISIBLE else View.INVISIBLE)
    }

    /**
     * INVISIBLE keeps the view's layout space during and after the fade. A null view is ignored.
     */
    private fun toggleViewVisibilityAnimated(view: View?, visibility: Int) {
        val alpha: Float = if (visibility == View.VISIBLE) 1f else 0f
        view?.run {
            animate().alpha(alpha).setDuration(ANIMATION_DURATION)
                    // Show the view before fading in, hide it only after fading out
                    .withStartAction { if (alpha == 1f) this.visibility = visibility }
                    .withEndAction { if (alpha == 0f) this.visibility = visibility }
        }
    }

    /**
     * The sync button is reset before it starts tracking the new id, so state from the previous
     * video is cleared first.
     */
    fun setVideo(video: Video) {
        this.video = video

        syncButton.reset()
        syncButton.startTracking(video.id)

        syncButtonActionProvider.setVideoId(video.id)
        watchListActionProvider.video = video
    }

    /**
     * The default is a no-op lambda, and the same function is shared with both providers so their
     * events reach one handler.
     */
    fun setActionCallback(actionCallback: (Action) -> Unit = {}) {
        this.actionCallback = actionCallback

        watchListActionProvider.setOnActionListener(actionCallback)
        syncButtonActionProvider.setOnActionListener(actionCallback)
    }

    /**
     * A null or blank description leaves the previous subtitle in place rather than clearing it.
     */
    fun setDescription(description: String?) {
        if ((description?.isNotBlank() == true)) {
            subtitleTextView.text = description
        }
    }

    fun setDescription(@StringRes resId: Int) {
        setDescription(context.getString(resId))
    }

    /**
     * The guard makes repeated calls with the same value no-ops, so no fade is restarted. The flag
     * is updated before updateBarVisibility reads it.
     */
    fun setTitleVisible(visible: Boolean) {
        if (showingTitleContainer != visible) {
            toggleViewVisibilityAnimated(titleContainer, if (visible) View.VISIBLE else View.INVISIBLE)
            showingTitleContainer = visible
            updateBarVisibility()
        }
    }

    fun setMinimizeButtonVisible(visible: Boolean) {
        if (showingMinimizeButton != visible) {
            // The minimize button is hidden by removing the navigation icon outright, without
            // animation.
            navigationIcon = if (visible) ContextCompat.getDrawable(context, R.drawable.ic_close) else null
            showingMinimizeButton = visible
            updateBarVisibility()
        }
    }

    fun setActionButtonsVisible(visible: Boolean) {
        if (showingActionButtons != visible) {
            // After the group is toggled, each item is shown only if it is also enabled. For
            // example, if share is disabled and visible is true, share stays hidden.
            menu.setGroupVisible(R.id.video_menu_group, visible)
            syncMenuItem.isVisible = syncMenuItem.isEnabled and visible
            watchListMenuItem.isVisible = watchListMenuItem.isEnabled and visible
            shareMenuItem.isVisible = shareMenuItem.isEnabled and visible
            showingActionButtons = visible
            updateBarVisibility()
        }
    }

    /**
     * These visible setters cannot show a disabled item. The enabled setters hide an item when
     * disabling it but do not show it when enabling, so call the visible setter afterwards.
     */
    fun setShareButtonVisible(visible: Boolean) {
        shareMenuItem.isVisible = shareMenuItem.isEnabled and visible
    }

    fun setShareButtonEnabled(enabled: Boolean) {
        shareMenuItem.isEnabled = enabled
        if (!enabled) { shareMenuItem.isVisible = false }
    }

    fun setSyncButtonVisible(visible: Boolean) {
        syncMenuItem.isVisible = syncMenuItem.isEnabled and visible
    }

    fun setSyncButtonEnabled(enabled: Boolean) {
        syncMenuItem.isEnabled = enabled
        if (!enabled) { syncMenuItem.isVisible = false }
    }

    fun setWatchlistButtonVisible(visible: Boolean) {
        watchListMenuItem.isVisible = watchListMenuItem.isEnabled and visible
    }

    fun setWatchListButtonEnabled(enabled: Boolean) {
        watchListMenuItem.isEnabled = enabled
        if (!enabled) { watchListMenuItem.isVisible = false }
    }

    fun setWatchlistButtonSelected(selected: Boolean) {
        watchListActionProvider.selected = selected
    }

    /**
     * These run the same provider action as tapping the watch-list or sync menu item.
     */
    fun performWatchlistAction() {
        watchListActionProvider.onPerformDefaultAction()
    }

    fun performDownloadAction() {
        syncButtonActionProvider.onPerformDefaultAction()
    }

}
