/*
 * Shows a collection's detail panel and either handles its buttons in place or reports them
 * through onActionListener. Assigning a non-null collection builds an API client, wires the
 * trailer, My List, share and watch buttons, fills the description and then calls refresh. When
 * the viewer is logged in, refresh asks the resume endpoint. A resume hit fills watchPlaylist,
 * sets hasContinueWatching and reveals the resume row; otherwise setupForStartWatching loads the
 * collection's items, or those of its first sub-collection, into watchPlaylist. Both watch buttons
 * hand watchPlaylist out as StartWatching, so they do nothing until one of those loads has set it.
 */
package tv.vhx.ui.collections

import tv.vhx.home.HomeTabBar
import tv.vhx.home.NotificationBadgeManager
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.item.Item
import tv.vhx.api.models.item.descriptionHtml
import tv.vhx.api.models.item.descriptionPlainText
import tv.vhx.branded.BrandedManager
import tv.vhx.branded.brandedProductApiClient
import tv.vhx.collection.VHXListItemHolder
import tv.vhx.extension.debugLog
import tv.vhx.extension.asActivity
import tv.vhx.extension.lazyBind
import tv.vhx.permission.PermissionManager
import tv.vhx.util.Device
import tv.vhx.util.ToastHelper
import tv.vhx.util.share.ShareIntentBuilder
import tv.vhx.util.ui.ExpandableTextView
import tv.vhx.watchlist.MyListManager

class CollectionDetailView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Each bound view is nullable and every use goes through ?., so an id that the inflated layout
     * lacks is skipped rather than failing.
     */
    private val aboutTextView: ExpandableTextView? by lazyBind(R.id.expandable_about)
    private val watchButton: TextView? by lazyBind(R.id.collection_info_watch_button)
    private val trailerButton: View? by lazyBind(R.id.collection_info_trailer)
    private val myListButton: TextView? by lazyBind(R.id.collection_info_my_list)
    private val shareButton: View? by lazyBind(R.id.collection_info_share)
    private val separator: View? by lazyBind(R.id.collection_info_action_separator)
    /**
     * Holds the resume and item-list subscriptions; clear, unlike dispose, leaves the container
     * usable, so a later refresh can still add to it.
     */
    private val disposables = CompositeDisposable()
    private val myListManager: MyListManager = VimeoOTTApiClient.brandedProductApiClient.myListManager
    /**
     * Stays null until the first non-null collection is assigned, so a refresh before then makes
     * both load paths do nothing.
     */
    private var collectionApiClient: VimeoOTTApiClient.CollectionApiClient? = null

    /**
     * Set once a resume lookup finds a video; while it is true, setupForStartWatching returns at
     * once so the resume playlist is not replaced.
     */
    internal var hasContinueWatching = false
    /**
     * The list handed out by StartWatching: either the resume items or the first non-empty item
     * page; while it is null, the watch buttons do nothing.
     */
    internal var watchPlaylist: List<Item>? = null

    /**
     * Receives trailer, permission and watch requests; share is always handled here, and My List
     * is handled here when permission is held.
     */
    var onActionListener: ((ActionType) -> Unit)? = null

    /**
     * StartWatching carries the playlist as it stood at the moment of the tap; the two objects
     * carry no data.
     */
    sealed class ActionType {
        class StartWatching(val watchList: List<Item>) : ActionType()
        object WatchTrailer : ActionType()
        object PermissionRequired : ActionType()
    }

    init {
        // The tablet and phone layouts must share the ids bound above, since the same lookups run
        // against whichever one is inflated.
        val layout = when (Device.type) {
            Device.Type.TABLET -> R.layout.tablet_collection_detail_view
            else -> R.layout.phone_collection_detail_view
        }
        // With this view as the root, the layout's children become its own children, which is what
        // the id lookups rely on.
        inflate(context, layout, this)
    }

    var collection: Collection? = null
        set(value) {
            field = value

            if (value != null) {
                // A new API client is built for each non-null collection, and the previous one's
                // resume state and playlist are dropped. Assigning null leaves the previous client
                // and views as they were.
                collectionApiClient = VimeoOTTApiClient.product(BrandedManager.brandedProduct).collection(value)
                hasContinueWatching = false
                watchPlaylist = null
                setupViews(value)
            }
        }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)

        // The new width is only known after layout, so the description is set again once a layout
        // moves the right edge; the listener removes itself then and stays attached until such a
        // layout happens.
        addOnLayoutChangeListener(object : OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                if (right != oldRight) {
                    collection?.let { setupDescription(it) }
                    view.removeOnLayoutChangeListener(this)
                }
            }
        })
    }

    fun refresh() {
        // Logged-out viewers have no resume state, so they go straight to the item-list lookup.
        if (VHXApplication.preferences.isLoggedIn()) {
            refreshCollectionInfoResumeLayout()
        } else {
            setupForStartWatching()
        }
    }

    fun dispose() {
        disposables.clear()
    }

    private fun setupViews(collection: Collection) {
        // Setup Trailer buttons if a trailer is available
        if (collection.trailerId > 0L) {
            // Each action button disables itself for one second after a tap so repeated taps are
            // dropped; the same pattern repeats for My List, share, watch and the resume row.
            trailerButton?.setOnClickListener { view ->
                view.isEnabled = false
                view.postDelayed({
                    view.isEnabled = true
                }, TimeUnit.SECONDS.toMillis(1))

                onActionListener?.invoke(ActionType.WatchTrailer)
            }
        } else {
            separator?.visibility = View.GONE
            trailerButton?.visibility = View.GONE
            // Because the separator and the Trailer button are hidden, we must ensure
            // the text doesn't truncate.
            myListButton?.maxEms = Int.MAX_VALUE
        }

        // Setup My List button
        updateMyListButtonState(myListManager.isOnMyList(collection))
        myListButton?.setOnClickListener { view ->
            view.isEnabled = false
            view.postDelayed({
                view.isEnabled = true
            }, TimeUnit.SECONDS.toMillis(1))

            // Without permission, the toggle is not attempted and the host is asked to handle it
            // instead.
            if (PermissionManager.hasPermission()) {
                toggleWatchlist(collection)
            } else {
                onActionListener?.invoke(ActionType.PermissionRequired)
            }
        }

        // Setup Share button
        shareButton?.setOnClickListener { v ->
            v.isEnabled = false
            v.postDelayed({
                v.isEnabled = true
            }, TimeUnit.SECONDS.toMillis(1))

            (context.asActivity)?.let { activity ->
                ShareIntentBuilder()
                    .buildForCollection(activity, collection)
                    .show()
            }
        }

        setupDescription(collection)

        watchButton?.setOnClickListener { view ->
            view.isEnabled = false
            view.postDelayed({ view.isEnabled = true }, TimeUnit.SECONDS.toMillis(1))
            onClickedWatchButton()
        }

        // The resume branch reads aboutTextView's visibility, which setupDescription above has
        // already settled before any asynchronous result arrives.
        refresh()
    }

    private fun refreshCollectionInfoResumeLayout() {
        collectionApiClient?.let { apiClient ->
            disposables.add(apiClient.resume()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = {
                    it.printStackTrace()
                    setupForStartWatching()
                }, onSuccess = { itemList ->
                    val resumeVideo = itemList.items.firstOrNull()
                    if (resumeVideo != null) {
                        watchPlaylist = itemList.items
                        hasContinueWatching = true

                        // The run block yields the result of watchButton?.apply, so this is null
                        // when either the resume row or the watch button is missing; the code then
                        // falls through to setupForStartWatching, which returns at once because
                        // hasContinueWatching is already true.
                        val shownWatchButton = findViewById<View>(R.id.collection_info_resume)?.run {
                            VHXListItemHolder(this).bind(resumeVideo, true)

                            // The bound row's options control is hidden inside this panel.
                            findViewById<View>(R.id.collection_item_options)?.visibility = View.GONE

                            setOnClickListener { v ->
                                v.isEnabled = false
                                v.postDelayed({ v.isEnabled = true }, TimeUnit.SECONDS.toMillis(1))
                                onClickedWatchButton()
                            }

                            // The row is reset to transparent only when it is fully opaque, so a
                            // row caught mid-fade continues from its current alpha.
                            if (alpha == 1f) {
                                alpha = 0f // reset before animating
                            }

                            animate()
                                .alpha(1f)
                                .setDuration(300)
                                .withStartAction {
                                    visibility = View.VISIBLE
                                }
                                .withEndAction { }
                                .start()

                            // On tablets with a visible description, the description loses its top
                            // padding; otherwise the detail root loses its bottom padding.
                            if (Device.type == Device.Type.TABLET
                                && aboutTextView?.visibility == View.VISIBLE) {
                                aboutTextView?.let {
                                    it.setPadding(it.paddingLeft, 0, it.paddingRight, it.paddingBottom)
                                }
                            } else {
                                this@CollectionDetailView.findViewById<View>(R.id.collection_info_detail_root)?.let {
                                    it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, 0)
                                }
                            }

                            watchButton?.apply {
                                setText(R.string.collection_continue_watching)
                                visibility = View.VISIBLE
                            }
                        }

                        // The resume layout is shown, so there is nothing left to set up
                        if (shownWatchButton != null) return@subscribeBy
                    }
                    setupForStartWatching()
                }))
        }
    }

    private fun hideStartWatchingOption() {
        // Fades the start-watching area out and only then removes it from layout, so the space
        // collapses after the fade ends.
        findViewById<View>(R.id.collection_watching_container)?.let { watchingContainer ->
            watchingContainer.animate()
                .alpha(0f)
                .setDuration(300)
                .withEndAction {
                    watchingContainer.visibility = View.GONE
                }
                .start()
        }
    }

    internal fun setupForStartWatching() {
        if (hasContinueWatching) return

        // Find a list of videos to play when the viewer pushes Watch
        collectionApiClient?.let { apiClient ->
            disposables.add(apiClient
                .items()
                .map { it.items }
                .filter { it.isNotEmpty() }
                .distinct()
                .flatMap { items ->
                    val firstItem = items.first()
                    // When the first entry is itself a collection, its items become the playlist,
                    // one level deep; for example, a series whose first entry is a season plays
                    // that season's episodes.
                    if (firstItem is Collection) {
                        apiClient
                            .productApiClient
                            .collection(firstItem)
                            .items()
                            .map { it.items }
                            .filter { it.isNotEmpty() }
                            .distinct()
                    } else {
                        Flowable.just(items)
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onNext = {
                    watchPlaylist = it

                    if (watchPlaylist?.isNotEmpty() == true) {
                        watchButton?.visibility = View.VISIBLE
                    } else {
                        hideStartWatchingOption()
                    }
                }, onError = { throwable ->
                    debugLog("Error: ${throwable.message}")
                }, onComplete = {
                    if (watchPlaylist?.isNotEmpty() == true) {
                        watchButton?.visibility = View.VISIBLE
                    } else {
                        hideStartWatchingOption()
                    }
                }))
        }
    }

    internal fun onClickedWatchButton() {
        watchPlaylist?.let { playlist ->
            onActionListener?.invoke(ActionType.StartWatching(playlist))
        }
    }

    /**
     * Chooses add or remove from the current membership and maps completion to the new state, true
     * after an add and false after a remove, which updateMyListButtonState turns into the button
     * label.
     */
    internal fun toggleWatchlist(vhxListItem: Item) {
        // These defaults cover the remove branch; the add branch overwrites both.
        var alertSucceeded = R.string.my_list_removed
        var alertFailed = R.string.my_list_remove_failed

        val shouldRemove = myListManager.isOnMyList(vhxListItem)

        // we return true if we added
        val watchListObservable = when (shouldRemove) {
            true -> myListManager.removeFromWatchlist(vhxListItem).toSingle { false }
            false -> {
                alertSucceeded = R.string.my_list_added
                alertFailed = R.string.my_list_add_failed
                myListManager.addToWatchlist(vhxListItem).toSingle { true }
            }
        }

        // A success in either direction shows the badge on the lists tab.
        watchListObservable.observeOn(AndroidSchedulers.mainThread()).subscribeBy(
            onSuccess = {
                ToastHelper.showToast(context, alertSucceeded)
                NotificationBadgeManager.setBadgeVisible(HomeTabBar.HomeTabBarItem.LISTS, true)
                updateMyListButtonState(it)
            },
            onError = {
                ToastHelper.showToast(context, alertFailed)
            }
        )
    }

    private fun updateMyListButtonState(added: Boolean) {
        // The selected state and the label always change together, so the button shows the action
        // it will perform next.
        if (added) {
            myListButton?.isSelected = true
            myListButton?.setText(R.string.my_list_remove)
        } else if (!added) {
            myListButton?.isSelected = false
            myListButton?.setText(R.string.my_list_add)
        }
    }

    private fun setupDescription(collection: Collection) {
        // Visibility depends on the plain text, but the HTML form is what gets shown, so a
        // description with markup and no text hides the whole about section.
        if (collection.descriptionPlainText.isNotEmpty()) {
            aboutTextView?.setDescriptionHtml(collection.descriptionHtml)
        } else {
            findViewById<View>(R.id.collection_info_about_separator)?.visibility = View.GONE
            aboutTextView?.visibility = View.GONE
        }
    }
}
