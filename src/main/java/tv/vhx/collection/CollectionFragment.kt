/*
 * Shows one collection screen: it loads a collection by the id passed in its arguments, then fills
 * a header and a list of the collection's items. A computed flag, `useGenericLayout`, drives the
 * layout choice, the toolbar menu, the header behaviour and the list's layout manager. The enter
 * transition is postponed in `onCreate`. `setupViews` runs both after the load and after the view
 * is created, and does nothing until `collection` is set. The adapter reports item taps, trailer
 * requests, permission needs and network errors through one listener, which opens detail screens,
 * the subscription gate or the no-network overlay. Pause and background mark the list stale, and
 * `refreshIfNeeded` resets the adapter on return.
 */
package tv.vhx.collection

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.animation.ArgbEvaluator
import android.os.Build
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CollapsingToolbarLayout
import android.support.transition.Fade
import android.support.transition.TransitionInflater
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import kotlin.math.abs

import tv.vhx.ModalBaseFragment
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.Product
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.video.Video
import tv.vhx.branded.BrandedManager
import tv.vhx.extension.debugLog
import tv.vhx.extension.lazyBind
import tv.vhx.extension.scheduleStartPostponedTransition
import tv.vhx.home.HomeActivity
import tv.vhx.permission.PermissionManager
import tv.vhx.ui.collections.CollectionActionType
import tv.vhx.ui.collections.CollectionAdapter
import tv.vhx.ui.subscription.LaunchAnimation
import tv.vhx.ui.subscription.LaunchOptions
import tv.vhx.util.Device
import tv.vhx.util.chromecast.ThemeMediaRouteButton
import tv.vhx.util.imaging.ImageHelper
import tv.vhx.util.ui.theme.ThemeManager
import tv.vhx.video.VideoDetailFragment
import tv.vhx.video.playback.Playlist

class CollectionFragment : ModalBaseFragment() {


    /*
     *  Member fields
     */

    private val toolbar: Toolbar? by lazyBind(R.id.collection_toolbar)
    private val product: Product by lazy { BrandedManager.brandedProduct }
    private val collectionItemsRecyclerView: RecyclerView? by lazyBind(R.id.collection_items_view)

    // How far the app bar has collapsed, from 0 (expanded) to 1 (collapsed)
    private var appbarOffsetPercentage: Float = 0f
    
    /**
     * Stays null until the API load in `onCreate` succeeds, so every view setup that reads it is
     * skipped before then.
     */
    private var collection: Collection? = null
    private var mediaRouteButton: ThemeMediaRouteButton? = null
    /**
     * Set by `onPause` and `onEnteredBackground` and cleared by `refreshIfNeeded`, so the first
     * resume after creation does not reset the adapter.
     */
    private var shouldRefresh: Boolean = false
    private var wasGrantedAccess = false

    /**
     * When arguments exist, the stored flag is used as is, and a missing key reads as false. The
     * collection's type is checked only when there are no arguments at all. In that case an empty
     * or "dynamic" type means generic, and anything else, or a null collection or type, gives
     * false.
     */
    private val useGenericLayout: Boolean
        get() {

            val bundle = arguments

            if (bundle != null) {
                return bundle.getBoolean(USE_GENERIC_LAYOUT)

            } else {
                collection?.type?.let {
                    return it == "" || it == "dynamic"
                }
            }

            return false
        }

    private var disposable: Disposable? = null

    /*
     *  Fragment lifecycle
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The enter transition waits for content. It is started in `onViewCreated` for the generic
        // layout, and otherwise once the thumbnail load succeeds or fails in `setupViews`.
        postponeEnterTransition()

        arguments?.let {

            // A missing id reads as 0 and is still requested. A failed request then goes through
            // `onFailedToLoadCollection`.
            val collectionId = it.getLong(COLLECTION_ID_EXTRA, 0)

            AnalyticsClient.sendViewEvent(AnalyticsClient.View.COLLECTION, collectionId)

            // The disposable is kept so `onDestroy` can cancel this load. On success the
            // collection is stored first, because `setupViews` does nothing while it is null.
            disposable = VimeoOTTApiClient.product(product)
                .collection(collectionId)
                .get()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                          this.collection = it
                           setupViews()
                           }, { onFailedToLoadCollection() }
                )

        } ?: run {

            // Without arguments there is no collection id to request, so the screen shows the
            // error and backs out straight away.
            onFailedToLoadCollection()

        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate layout
        val layoutId: Int

        // The generic layout serves every device type. Custom layouts are split into tablet and
        // phone variants.
        if (useGenericLayout) {
            // Use generic layout
            layoutId = R.layout.fragment_generic_collection

        } else {
            // Use custom layout
            layoutId = when (Device.type) {

                Device.Type.TABLET -> R.layout.fragment_tablet_collection
                else -> R.layout.fragment_phone_collection

            }
        }

        // Custom layouts are shown as a modal on tablets
        useModalLayout = Device.type == Device.Type.TABLET && !useGenericLayout
        // `useModalLayout` is assigned before inflating, so custom layouts on tablets open as a
        // modal.
        val view = inflate(inflater, layoutId, container)

        // Transition
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val thumb = view?.findViewById<View>(R.id.collection_thumb)
            val transitionName = arguments?.getString("transition_name")

            // The shared element transition is set up only when the layout has a thumbnail view
            // and a non-empty "transition_name" argument was given. Otherwise no shared element or
            // fade is attached.
            if (thumb != null && !transitionName.isNullOrEmpty()) {
                ViewCompat.setTransitionName(thumb, transitionName)

                sharedElementEnterTransition = TransitionInflater.from(context).inflateTransition(R.transition.image_scale_transition)

                val fade = Fade().setStartDelay(50).setDuration(250)
                enterTransition = fade
            }
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The generic layout's transition is not tied to the thumbnail load, so it is started here
        // as soon as the view exists.
        if (useGenericLayout) {
            startPostponedEnterTransition()
        }

        // A positive video id makes the fragment open that video's detail screen on top of itself
        // once the video has been fetched.
        val videoId = arguments?.getLong(VIDEO_ID_EXTRA) ?: 0

        if (videoId > 0) {
            fetchAndOpenVideo(videoId)
        }

        toolbar?.let {

            // Set toolbar title
            it.title = ""

            // Set toolbar navigation icon
            it.setNavigationIcon(when {
                useGenericLayout -> ThemeManager.getAttributeDrawable(it.context, R.attr.actionBarBackDrawable)
                Device.type == Device.Type.PHONE -> R.drawable.ic_arrow_back_light
                else -> R.drawable.ic_close_light
            })

            // Navigation goes through the activity's back handling rather than popping this
            // fragment directly.
            it.setNavigationOnClickListener {
                if (activity != null) {
                    activity?.onBackPressed()
                }
            }

            it.setOnMenuItemClickListener { item -> onToolbarOptionsItemSelected(item) }

            // Inflate toolbar menu
            it.inflateMenu(if (useGenericLayout) R.menu.menu_collection_with_filter else R.menu.menu_collection)
            // Generic layouts get the menu with a filter item. Only custom layouts keep a
            // reference to the cast button, because only their header fades the button's tint as
            // it collapses.
            it.menu?.let { menu -> 
                homeActivity?.setUpMediaRouteButton(menu, R.id.action_cast)
                if (!useGenericLayout) {
                    mediaRouteButton = menu.findItem(R.id.action_cast)?.actionView as? ThemeMediaRouteButton
                    mediaRouteButton?.setTintColor(ContextCompat.getColor(it.context, R.color.dark_theme_primary_text_color))
                }
            }

        }

        // Setup Views
        setupViews()
    }

    /**
     * Resets the list and refreshes the resume section, so items reflect the new sign-in state.
     */
    override fun onAuthenticateStateChanged(isAuthenticated: Boolean) {
        wasGrantedAccess = PermissionManager.hasPermission()

        (collectionItemsRecyclerView?.adapter as? CollectionAdapter)?.let {
            it.reset()
            it.refreshCollectionInfoResumeLayout()
        }
    }

    /**
     * Used both when the load errors and when no arguments were given.
     */
    private fun onFailedToLoadCollection() {
        // Show toast message
        VHXApplication.showToast(R.string.collection_load_error_message)

        // Try to go back
        activity?.onBackPressed()
    }

    /**
     * The result is only used to confirm that the video exists. On success it opens the detail
     * screen tagged with the video id, and on error it only logs.
     */
    private fun fetchAndOpenVideo(videoId: Long) {
        VimeoOTTApiClient.product(product)
            .video(videoId)
            .get()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    debugLog("Could not open VideoDetailFragment", it)
                },
                onSuccess = {
                    val tag = videoId.toString()
                    val videoDetailFragment = VideoDetailFragment.newInstance(videoId)
                    homeActivity?.navigateToFragment(videoDetailFragment, tag)
                }
            )
    }

    /**
     * A rotation re-chooses the layout manager, so tablets switch between 3 and 4 grid columns.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)

        // Setup recyclerview layout manager
        context?.let {
            setupRecyclerViewLayoutManager(it)
        }
    }

    /**
     * Returns at once while `collection` is null. Because of this it is safe to call both from the
     * load callback and from `onViewCreated`, and whichever runs second sees both the data and the
     * views.
     */
    private fun setupViews() {
        collection?.let {
            // Load background image
            if (arguments?.getString(CUSTOM_IMAGE_EXTRA) != null) {
                val collectionBackgroundImage = findViewById(R.id.collection_background_image)
                ImageHelper.load(collectionBackgroundImage, arguments?.getString(CUSTOM_IMAGE_EXTRA))
            } else {
                findViewById(R.id.collection_full_background)?.visibility = View.GONE
            }

            // Load collection thumbnail
            val thumb = findViewById(R.id.collection_thumb) as ImageView?

            ImageHelper.load(thumb, it.thumbnail?.medium, listener = object: RequestListener<Drawable> {
                // Both callbacks start the postponed transition, so a failed thumbnail never
                // leaves the screen waiting.
                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    thumb?.let { imageView ->
                        scheduleStartPostponedTransition(imageView)
                    }

                    // Returning false lets Glide still deliver the result to the image view as
                    // usual.
                    return false
                }

                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    thumb?.let { imageView ->
                        scheduleStartPostponedTransition(imageView)
                    }

                    return false
                }
            })

            val titleTextView = findViewById(R.id.collection_info_title) as TextView?
            titleTextView?.let { tv ->
                tv.text = it.name

                val color = ThemeManager.getAttributeColor(tv.context, R.attr.defaultBarColor)
                val textColor = ThemeManager.getTextColor(color)

                tv.setTextColor(textColor)
            }

            val collapsedTitleTextView = findViewById(R.id.collapsed_title) as TextView?
            collapsedTitleTextView?.let { tv ->
                tv.text = it.name

                val textColor = ThemeManager.getTextColor(ThemeManager.getActionBarColor(tv.context))
                tv.setTextColor(textColor)
                tv.alpha = 0f
            }

            // Only "series" collections show a subtitle. For other types the subtitle is hidden
            // and the expanded title's bottom margin is halved to close the gap.
            val subtitleTextView = findViewById(R.id.collection_info_subtitle) as TextView?
            if (it.type != "series") {
                (findViewById(R.id.collection_collapsing_toolbar_layout) as CollapsingToolbarLayout?)?.let { collapsingToolbarLayout ->
                    collapsingToolbarLayout.expandedTitleMarginBottom = collapsingToolbarLayout.expandedTitleMarginBottom / 2
                }
                subtitleTextView?.visibility = View.GONE
            } else {
                // For example, 3 seasons gives text such as "3 seasons", lowercased.
                subtitleTextView?.text = VHXApplication.getQuantityString("%d %s", it.seasonsCount, R.plurals.seasons).toLowerCase()
            }

            // The generic layout puts the name in the toolbar. Custom layouts instead fade their
            // header views as the app bar collapses.
            if (useGenericLayout) {
                toolbar?.title = it.name
            } else {
                (findViewById(R.id.collection_app_bar_layout) as AppBarLayout?)?.let { appBarLayout ->
                    val shadow = findViewById(R.id.collection_bottom_drop_shadow)
                    // These values are read once, outside the listener, and then reused on every
                    // offset change.
                    val mediumAlphaIconTintColor = ThemeManager.getActionBarTintColor(context)
                    val actionBarSize = ThemeManager.getAttributeDimension(context, android.R.attr.actionBarSize)
                    val actionBarHeight = resources.getDimension(actionBarSize)
                    appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout: AppBarLayout, verticalOffset: Int ->
                        val totalScrollRange = appBarLayout.totalScrollRange.toFloat()
                        // The threshold is the fraction of the scroll range left before only the
                        // action bar's height remains. For example, a 168px bar and a 672px range
                        // give 1 - 168/672 = 0.75. actionBarHeight is a Float, so this is float
                        // division.
                        val collapsedThreshold = 1 - actionBarHeight / appBarLayout.totalScrollRange
                        
                        // `verticalOffset` is 0 when fully expanded and reaches minus the total
                        // scroll range when collapsed. For example, an offset of -336 over a range
                        // of 672 gives 0.5.
                        appbarOffsetPercentage = abs(verticalOffset).toFloat() / totalScrollRange
                        // The shadow fades twice as fast as the bar collapses. A value of 0.3
                        // gives alpha 0.4, and anything from 0.5 up is clamped to 0.
                        var newAlpha = (1 - appbarOffsetPercentage * 2)
                        if (newAlpha < 0) {
                            newAlpha = 0f
                        }
                        shadow?.alpha = newAlpha
        
                        // Change the alpha of collection and channel thumbs
                        thumb?.alpha = (1 - appbarOffsetPercentage)
        
                        // The icon tint blends from white when expanded to the action bar tint
                        // when collapsed. The same color is applied to the navigation icon and the
                        // cast button.
                        val newColor = ArgbEvaluator().evaluate(appbarOffsetPercentage, Color.WHITE, mediumAlphaIconTintColor) as Int
                        toolbar?.navigationIcon?.setColorFilter(newColor, PorterDuff.Mode.SRC_IN)
                        // Background alpha runs from 255 when expanded down to 0 when collapsed.
                        toolbar?.background?.alpha = (255 * (1 - appbarOffsetPercentage)).toInt()
                        
                        mediaRouteButton?.setTintColor(newColor)
        
                        titleTextView?.alpha = (1 - appbarOffsetPercentage)
        
                        subtitleTextView?.alpha = (1 - appbarOffsetPercentage)
        
                        // The collapsed title stays hidden until the threshold, then ramps
                        // linearly to 1. With a range of 672 and a threshold of 0.75, an offset of
                        // -600 gives (600 - 504) / (672 - 504) ≈ 0.57, and -672 gives 1.
                        collapsedTitleTextView?.alpha = if (appbarOffsetPercentage < collapsedThreshold) 0f else (abs(verticalOffset) - totalScrollRange * collapsedThreshold) / (totalScrollRange - totalScrollRange * collapsedThreshold)
                    })
                }
            }

            // In category mode (`isCategory`), the adapter is given the same flag that selects the
            // generic layout.
            val adapter = CollectionAdapter(product, collection = it, isCategory = useGenericLayout)
            adapter.setOnFetchItemsSuccess {
                hideNoNetworkOverlay()
            }

            // Setup recyclerview layout manager
            context?.let { ctx ->
                setupRecyclerViewLayoutManager(ctx)
            }

            // Actions are ignored until `hasStartedPostponedTransition` is true.
            adapter.setOnCollectionActionListener { collectionAction ->
                if (hasStartedPostponedTransition) {
                    when (collectionAction) {
                        is CollectionActionType.SelectedItem -> {
                            val item = collectionAction.item
                            // A null result means nothing is navigated to. Any item that is
                            // neither a Video nor a Collection throws.
                            val fragment = when (item) {
                                is Video -> {
                                    // A paid video chosen for fullscreen by a signed-out user sets
                                    // a flag in the arguments and opens the subscription gate
                                    // instead of playing.
                                    if (!item.isFree && collectionAction.onFullscreen && !VHXApplication.preferences.isLoggedIn) {
                                        val options = LaunchOptions(
                                            launchAnimation = LaunchAnimation.SLIDE
                                        )

                                        arguments?.putBoolean(START_WATCHING_ON_AUTHENTICATION, true)
                                        homeActivity?.launchSubscriptionGate(options)
                                        null
                                    } else {
                                        VideoDetailFragment.newInstance(item.id, Playlist(collectionAction.elements), collectionAction.onFullscreen)
                                    }
                                }
                                is Collection -> newInstance(item)
                                else -> throw Exception("Invalid item. The item must be a VHXVideo or VHXCollection")
                            }

                            fragment?.let {
                                val tag = item.id.toString()
                                // The tapped row's thumbnail becomes the shared element.
                                // Categories pass null, so they get only the slide and fade
                                // animations.
                                var transitionView = collectionAction.view?.findViewById<View>(R.id.collection_item_thumb)

                                // No shared element transition for categories
                                if (item is Collection && item.type == "category") {
                                    transitionView = null
                                }

                                // Four animation resources: slide right, fade out, fade in, slide
                                // left.
                                val anims = intArrayOf(R.anim.slide_right, R.anim.fade_out, R.anim.fade_in, R.anim.slide_left)
                                homeActivity?.navigateToFragment(it, tag, transitionView, anims)
                            }
                        }

                        is CollectionActionType.PermissionRequired -> {
                            // Records in the arguments that the action should add the item to the
                            // list after authentication, then opens the gate.
                            val options = LaunchOptions(
                                launchAnimation = LaunchAnimation.SLIDE
                            )

                            arguments?.putBoolean(ADD_TO_MY_LIST_ON_AUTHENTICATION, true)
                            homeActivity?.launchSubscriptionGate(options)
                        }

                        is CollectionActionType.WatchTrailer -> {
                            // The trailer's detail screen is tagged with the trailer id, so it is
                            // distinct from the tag used for the main video.
                            val tag = collectionAction.trailerId.toString()
                            val fragment = VideoDetailFragment.newInstanceForTrailer(collectionAction.trailerId)
                            homeActivity?.navigateToFragment(fragment, tag)
                        }

                        is CollectionActionType.NetworkError -> {
                            // The overlay is hidden again by the adapter's fetch-success callback
                            // set above.
                            showNoNetworkOverlay()
                        }
                    }
                }
            }

            collectionItemsRecyclerView?.adapter = adapter
        }
    }

    /**
     * Generic layout gives a 4-column grid on tablets in any orientation other than portrait, 3
     * columns in portrait, and a single list on phones. Custom layouts always use a single list.
     */
    private fun setupRecyclerViewLayoutManager(context: Context) {
        if (useGenericLayout) {
            val padding: Int
            when (Device.type) {

                Device.Type.TABLET -> {
                    collectionItemsRecyclerView?.layoutManager = GridLayoutManager(context, if (Device.getScreenOrientation(context) != Configuration.ORIENTATION_PORTRAIT) 4 else 3)
                    // The side padding is the browse padding minus each item's own padding, so
                    // items line up with the browse margin.
                    padding = resources.getDimensionPixelSize(R.dimen.tablet_browse_padding) - resources.getDimensionPixelSize(R.dimen.browse_item_padding)
                }

                else -> {
                    collectionItemsRecyclerView?.layoutManager =  LinearLayoutManager(context)
                    padding = resources.getDimensionPixelSize(R.dimen.phone_browse_padding) - resources.getDimensionPixelSize(R.dimen.browse_item_padding)
                }
            }

            // The left, top and right padding are replaced, and the existing bottom padding is
            // kept.
            collectionItemsRecyclerView?.setPadding(padding, padding, padding, collectionItemsRecyclerView?.paddingBottom ?: 0)
        } else {
            collectionItemsRecyclerView?.layoutManager = LinearLayoutManager(context)
        }
    }

    /**
     * After the base retry handling, clears the adapter so its items are fetched again.
     */
    override fun onNetworkRetry() {
        super.onNetworkRetry()
        
        (collectionItemsRecyclerView?.adapter as? CollectionAdapter)?.let {
            it.reset()
        }
    }

    /**
     * Only the filter item is handled here, by showing the adapter's sort dialog. Every other item
     * goes to the base class.
     */
    override fun onToolbarOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.action_filter) {
            (collectionItemsRecyclerView?.adapter as? CollectionAdapter)?.let {
                it.showSortDialog(context)
            }
            return true
        }

        return super.onToolbarOptionsItemSelected(item)
    }

    /**
     * `refreshIfNeeded` also sends the collection view event, so a resume reports that view again
     * right after.
     */
    override fun onResume() {
        super.onResume()
        refreshIfNeeded()
        AnalyticsClient.onView(AnalyticsClient.View.COLLECTION)
    }

    /**
     * Marks the list stale so the next resume reloads it.
     */
    override fun onPause() {
        super.onPause()
        shouldRefresh = true
    }

    override fun onEnteredBackground() {
        super.onEnteredBackground()
        shouldRefresh = true
    }

    override fun onEnteredForeground() {
        super.onEnteredForeground()

        // Only custom layouts refresh on returning to the foreground. Generic layouts wait for
        // `onResume`.
        if (!useGenericLayout) {
            refreshIfNeeded()
        }

        AnalyticsClient.onView(AnalyticsClient.View.COLLECTION)
    }

    /**
     * Cancels only the collection load started in `onCreate`.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }

    /**
     * Resets the list and resume section at most once per stale period, then clears the flag. The
     * view event is sent whether or not a refresh happened.
     */
    private fun refreshIfNeeded() {
        if (shouldRefresh) {
            (collectionItemsRecyclerView?.adapter as? CollectionAdapter)?.let { adapter ->
                adapter.reset()
                adapter.refreshCollectionInfoResumeLayout()
            }

            shouldRefresh = false
        }

        AnalyticsClient.onView(AnalyticsClient.View.COLLECTION)
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    companion object {
        const val COLLECTION_ID_EXTRA: String = "collection.id"
        const val USE_GENERIC_LAYOUT: String = "CollectionFragment.GenericLayout"
        const val VIDEO_ID_EXTRA: String =  "video.id"
        const val ADD_TO_MY_LIST_ON_AUTHENTICATION: String = "CollectionFragment.AddToMyList"
        const val START_WATCHING_ON_AUTHENTICATION: String = "CollectionFragment.StartWatching"
        const val CUSTOM_IMAGE_EXTRA: String = "collection.hasCustomImage"

        /**
         * The generic layout flag is written only when given. When it is left out, the key is
         * absent, so `useGenericLayout` reads false from the existing arguments.
         */
        fun newInstance(collectionId: Long, videoId: Long? = null, customImage: String? = null, useGenericLayout: Boolean? = null): CollectionFragment {
            val fragment = CollectionFragment()
            val bundle = Bundle()

            if (videoId != null)
                bundle.putLong(VIDEO_ID_EXTRA, videoId)

            bundle.putLong(COLLECTION_ID_EXTRA, collectionId)

            if (useGenericLayout != null) {
                bundle.putBoolean(USE_GENERIC_LAYOUT, useGenericLayout)
            }

            // The custom image is stored even when null. In that case `setupViews` reads null and
            // hides the full background.
            bundle.putString(CUSTOM_IMAGE_EXTRA, customImage)
            fragment.arguments = bundle
            return fragment
        }

        fun newInstance(collection: Collection): CollectionFragment {
            val fragment = CollectionFragment()

            val bundle = Bundle()
            bundle.putLong(COLLECTION_ID_EXTRA, collection.id)
            // This mapping counts "category" as generic too. The getter's type check applies only
            // when there are no arguments, and this method always sets some.
            bundle.putBoolean(USE_GENERIC_LAYOUT, when(collection.type) {
                "dynamic",
                "category",
                "" -> true
                else -> false
            })
            fragment.arguments = bundle
            return fragment
        }
    }
}
