/*
 * Shows one purchase (a package of videos, collections or nested purchases) in a screen with a
 * collapsing header. onCreate requests the purchase by the id in the arguments and, on success,
 * stores it and calls setupViews. onViewCreated also calls setupViews, which returns early while
 * the purchase is still null, and may open a given video straight away. setupViews fills the
 * header, ties header fades to the app bar's scroll offset, and installs a PurchaseAdapter whose
 * clicks open the matching detail screen. Pausing or going to the background marks the list for a
 * reset on the next resume, and onDestroy disposes both requests.
 */
package tv.vhx.tvod

import android.animation.ArgbEvaluator
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CollapsingToolbarLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import tv.vhx.ModalBaseFragment
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.purchase.Purchase
import tv.vhx.api.models.video.Video
import tv.vhx.branded.BrandedManager
import tv.vhx.collection.CollectionFragment
import tv.vhx.extension.debugLog
import tv.vhx.extension.lazyBind
import tv.vhx.util.Device
import tv.vhx.util.imaging.ImageHelper
import tv.vhx.util.ui.theme.ThemeManager
import tv.vhx.video.VideoDetailFragment
import tv.vhx.video.playback.Playlist

/**
 * Holds the loaded purchase and the refresh flag, which the request callbacks and lifecycle
 * methods both read and write on the main thread.
 */
class PurchaseFragment: ModalBaseFragment() {

    companion object {
        /**
         * Argument keys that newInstance writes and onCreate and onViewCreated read.
         */
        const val PURCHASE_ID_EXTRA = "package.id"
        const val VIDEO_ID_EXTRA = "video.id"

        /**
         * When videoId is null its key is left out, so onViewCreated reads Bundle's default of 0
         * and opens no video.
         */
        fun newInstance(purchaseId: Long, videoId: Long? = null): PurchaseFragment {
            val fragment = PurchaseFragment()
            val bundle = Bundle()
            bundle.putLong(PURCHASE_ID_EXTRA, purchaseId)
            videoId?.let { bundle.putLong(VIDEO_ID_EXTRA, it) }
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Handle for the purchase request, kept so onDestroy can dispose it.
     */
    private var disposable: Disposable? = null
    /**
     * Handle for the optional video request started in onViewCreated.
     */
    private var videoDisposable: Disposable? = null

    /**
     * Nullable, so every use goes through a safe call and is skipped when the view is absent.
     */
    private val packageItemsRecyclerView: RecyclerView? by lazyBind(R.id.collection_items_view)
    /**
     * Set by onPause and onEnteredBackground, and cleared by refreshIfNeeded after it resets the
     * adapter.
     */
    private var shouldRefresh = false
    /**
     * Null until the request succeeds. setupViews does nothing while it is null.
     */
    private var purchase: Purchase? = null
    internal val toolbar: Toolbar? by lazyBind(R.id.collection_toolbar)
    /**
     * Ranges from 0 when the header is fully expanded to 1 when it is fully collapsed. An offset
     * of -150 with a scroll range of 300 gives 0.5.
     */
    internal var appbarOffsetPercentage: Float = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without arguments no request is made and the error path runs at once.
        arguments?.let { args ->
            val packageId = args.getLong(PURCHASE_ID_EXTRA, -1)
            // The request runs on the io scheduler and its result is delivered on the main thread,
            // so the callbacks can touch views.
            disposable = VimeoOTTApiClient.PurchaseApiClient.getPurchase(packageId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(onError = {
                        onFailedToLoadPurchase()
                    }, onSuccess = {
                        purchase = it
                        setupViews()
                    })
        } ?: onFailedToLoadPurchase()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = when (Device.type) {
            // Tablets use the modal layout and their own collection layout, and the flag is set
            // before inflating.
            Device.Type.TABLET -> {
                useModalLayout = true
                R.layout.fragment_tablet_collection
            }
            else -> R.layout.fragment_phone_collection
        }

        return inflate(inflater, layout, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // An absent key reads as 0, and only positive ids start a fetch.
        val videoId = arguments?.getLong(VIDEO_ID_EXTRA) ?: 0L
        if (videoId > 0) {
            fetchAndOpenVideo(videoId)
        }

        setupViews()
    }

    /**
     * Shows an error message and leaves the screen when the purchase could not be loaded.
     */
    private fun onFailedToLoadPurchase() {
        // Shows the toast first, then leaves through the activity's back handling.
        VHXApplication.showToast(R.string.purchase_load_error_message)
        activity?.onBackPressed()
    }

    /**
     * Fetches the video with the given ID and opens its detail fragment.
     */
    private fun fetchAndOpenVideo(videoId: Long) {
        // The fetched video is not passed on. Success only navigates to a detail screen built from
        // the id, and failure is only logged.
        videoDisposable = VimeoOTTApiClient.product(BrandedManager.brandedProduct).video(videoId).get()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onSuccess = {
                    val videoFragment = VideoDetailFragment.newInstance(videoId)
                    homeActivity?.navigateToFragment(videoFragment, videoId.toString())
                }, onError = {
                    this@PurchaseFragment.debugLog("Could not open VideoDetailFragment", it)
                })
    }

    override fun onConfigurationChanged(newConfig: Configuration ?) {
        super.onConfigurationChanged(newConfig)

        // Installs a fresh layout manager after a configuration change.
        context?.let(::setupRecyclerViewLayoutManager)
    }

    private fun setupViews() {

        // Get the active reference to the purchase. If the purchase has not yet been loaded, wait for
        // it to be set later.
        val purchase = this.purchase ?: return

        // Setup the toolbar
        toolbar?.let { toolbar ->
            val navigationIcon = if (Device.type == Device.Type.PHONE) R.drawable.ic_arrow_back_light else R.drawable.ic_close_light
            // Phones show a back arrow and other devices show a close icon. Both act as a back
            // press.
            toolbar.setNavigationIcon(navigationIcon)
            toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
            toolbar.setOnMenuItemClickListener(this::onToolbarOptionsItemSelected)
        }

        // Hide the full background view
        findViewById<View>(R.id.collection_full_background)?.let { fullBackground ->
            fullBackground.visibility = View.GONE
        }

        // Setup the thumbnail view
        val collectionThumb = findViewById<ImageView>(R.id.collection_thumb)
        // A null thumbnail or medium URL is passed to ImageHelper as is.
        ImageHelper.load(collectionThumb, purchase.thumbnail?.medium)

        // Setup the title views
        val collectionTitle = findViewById<TextView>(R.id.collection_info_title)
        collectionTitle?.let { title ->
            title.text = purchase.name
            // The text color comes from ThemeManager, based on the theme's default bar color.
            val toolbarBackgroundColor = ThemeManager.getAttributeColor(title.context, R.attr.defaultBarColor)
            title.setTextColor(ThemeManager.getTextColor(toolbarBackgroundColor))
        }

        val collapsedTitle = findViewById<TextView>(R.id.collapsed_title)
        collapsedTitle?.let { title ->
            title.text = purchase.name
            title.setTextColor(ThemeManager.getTextColor(ThemeManager.getActionBarColor(title.context)))
            title.alpha = 0.0f // We'll fade this in when appropriate
        }

        // Setup the subtitle for the hero view
        val collectionSubtitle = findViewById<TextView>(R.id.collection_info_subtitle)
        collectionSubtitle?.let { subtitle ->
            subtitle.text = VHXApplication.getQuantityString("%d %s", purchase.videosCount, R.plurals.videos).toLowerCase()
        }

        // Setup the collapsing toolbar layout
        val collapsingToolbarLayout = findViewById<CollapsingToolbarLayout>(R.id.collection_collapsing_toolbar_layout)
        // Each run of setupViews halves the current margin again.
        collapsingToolbarLayout?.let { layout ->
            layout.expandedTitleMarginBottom /= 2
        }

        // Set the toolbar title to be the purchase name
        toolbar?.let { toolbar ->
            toolbar.title = purchase.name
        }

        // Setup the app bar layout
        val appBarLayout = findViewById<AppBarLayout>(R.id.collection_app_bar_layout)
        appBarLayout?.let { appBarLayout ->
            val bottomDropShadow = findViewById<View>(R.id.collection_bottom_drop_shadow)
            val actionBarTintColor = ThemeManager.getActionBarTintColor(context)
            val actionBarSize = resources.getDimension(ThemeManager.getAttributeDimension(context, android.R.attr.actionBarSize))
            // Runs on every offset change and recomputes every fade from that one offset.
            appBarLayout.addOnOffsetChangedListener { source, verticalOffset ->
                val totalScrollRange = source.totalScrollRange
                // The fraction of scrolling after which only the toolbar's height is left. With an
                // action bar of 56 and a range of 280, it is 1 - 56/280 = 0.8.
                val appBarCollapseThreshold = 1f - (actionBarSize / appBarLayout.totalScrollRange.toFloat())

                // verticalOffset is 0 when expanded and grows negative while collapsing, so its
                // absolute value over the range gives 0 to 1.
                appbarOffsetPercentage = Math.abs(verticalOffset).toFloat() / totalScrollRange
                bottomDropShadow?.let { dropShadow ->
                    var alphaPercentage = 1f - (appbarOffsetPercentage * 2)
                    if (alphaPercentage < 0) {
                        alphaPercentage = 0f
                    }
                    dropShadow.alpha = alphaPercentage
                }

                collectionThumb?.let { thumbnail ->
                    thumbnail.alpha = 1f - appbarOffsetPercentage
                }

                // Blends from white when expanded to the action bar tint when collapsed.
                val iconColor = ArgbEvaluator().evaluate(appbarOffsetPercentage, Color.WHITE, actionBarTintColor) as Int
                toolbar?.let { toolbar ->
                    toolbar.navigationIcon?.let { navIcon ->
                        navIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN)
                    }

                    toolbar.background?.let { background ->
                        background.alpha = (255 * (1f - appbarOffsetPercentage)).toInt()
                    }
                }

                collectionTitle?.let { title ->
                    title.alpha = 1f - appbarOffsetPercentage
                }

                collectionSubtitle?.let { subtitle ->
                    subtitle.alpha = 1f - appbarOffsetPercentage
                }

                collapsedTitle?.let { title ->
                    val alpha =
                            if (appbarOffsetPercentage < appBarCollapseThreshold) 0f
                            else (Math.abs(verticalOffset) - (appBarCollapseThreshold * totalScrollRange)) / (totalScrollRange - (appBarCollapseThreshold * totalScrollRange))
                    title.alpha = alpha
                }
            }
        }

        // Configure the recycler view layout manager
        context?.let(::setupRecyclerViewLayoutManager)

        // Setup the adapter. Hide the network overlay once its items have been fetched.
        packageItemsRecyclerView?.let { recyclerView ->
            val adapter = PurchaseAdapter(purchase)
            adapter.onFetchItemsSuccess = {
                hideNoNetworkOverlay()
            }

            adapter.onPurchaseActionListener = { actionType ->

                // Make sure the postponed transition has started before responding to clicks.
                if (hasStartedPostponedTransition) {
                    when (actionType) {
                        is PurchaseActionType.SelectedItem -> {
                            val itemFragment: ModalBaseFragment
                            val item = actionType.getItem()
                            when (item) {
                                is Video -> {
                                    // The item starts playing only when the tapped view is the
                                    // start watching button.
                                    val playNow = actionType.view?.id == R.id.startWatchingButton
                                    // The clicked action's elements become the playlist for the
                                    // detail screen.
                                    val playlist = Playlist(actionType.elements)
                                    itemFragment = VideoDetailFragment.newInstance(item.id, playlist, playNow)
                                    // Extra argument flags that VideoDetailFragment reads from its
                                    // bundle.
                                    itemFragment.arguments?.putBoolean("VideoDetail.noWatchlist", true)
                                    itemFragment.arguments?.putBoolean("VideoDetail.hideShare", true)
                                }
                                is Collection -> {
                                    itemFragment = CollectionFragment.newInstance(item)
                                }
                                is Purchase -> {
                                    itemFragment = PurchaseFragment.newInstance(item.id)
                                }
                                else -> {
                                    // Any other item type throws instead of navigating.
                                    throw Exception("Invalid item. The item must be a Video or Collection or a Purchase with videos.")
                                }
                            }

                            val itemId = item.id.toString()

                            // The item's thumbnail, if present, is handed to navigation as the
                            // transition view.
                            val transitionView = actionType.view?.findViewById<View>(R.id.collection_item_thumb)
                            homeActivity?.navigateToFragment(itemFragment, itemId, transitionView)
                        }

                        is PurchaseActionType.NetworkError -> {
                            // On a network error reported by the adapter, the overlay is shown.
                            // fetching items again hides it through onFetchItemsSuccess.
                            showNoNetworkOverlay()
                        }
                    }
                }
            }
            recyclerView.adapter = adapter
        }
    }

    /**
     * Sets up a linear layout manager for the package items list.
     */
    private fun setupRecyclerViewLayoutManager(context: Context) {
        packageItemsRecyclerView?.let { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(context)
        }
    }

    override fun onNetworkRetry() {
        super.onNetworkRetry()

        (packageItemsRecyclerView?.adapter as? PurchaseAdapter)?.reset()
    }

    /**
     * The authentication state does not change this screen.
     */
    override fun onAuthenticateStateChanged(isAuthenticated: Boolean) { }

    override fun onBackPressed(): Boolean {
        // Returns false for every back press.
        return false
    }

    override fun onResume() {
        super.onResume()
        // Resets the list if the screen was paused or sent to the background since it was last
        // shown.
        refreshIfNeeded()

        AnalyticsClient.onView(AnalyticsClient.View.COLLECTION)
    }

    override fun onPause() {
        super.onPause()

        // Marks the list so the next resume resets it.
        shouldRefresh = true
    }

    override fun onEnteredBackground() {
        super.onEnteredBackground()

        // Marks the list so the next resume resets it.
        shouldRefresh = true
    }

    override fun onEnteredForeground() {
        super.onEnteredForeground()

        // Sends a view event to analytics when the app returns to the foreground.
        AnalyticsClient.sendViewEvent(AnalyticsClient.View.COLLECTION)
    }

    override fun onDestroy() {
        super.onDestroy()

        // The purchase and video requests still running are dropped with the screen.
        disposable?.dispose()
        // Disposes the video request, which is only set when a video id was given.
        videoDisposable?.dispose()
    }

    private fun refreshIfNeeded() {
        // Does nothing if the adapter is not a PurchaseAdapter yet, but still clears the flag.
        if (shouldRefresh) {
            val adapter = packageItemsRecyclerView?.adapter as? PurchaseAdapter
            adapter?.reset()
            shouldRefresh = false
        }

        AnalyticsClient.onView(AnalyticsClient.View.COLLECTION)
    }
}
