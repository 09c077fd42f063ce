/*
 * Hosts the home screen, with four tab fragments swapped by hide and show in one container and
 * detail screens pushed over them on the back stack. Launch extras, notification data and search
 * queries reach handleIntent, which fetches a video or collection on an Rx chain and opens it on
 * the main thread. The subscription gate check runs after Branch session setup when a Branch key
 * exists, or after a fixed delay when it does not. State shared across methods includes the
 * visible tab tag (set only when a tab commit runs), the last commit time that blocks early back
 * presses, and the authentication observer set, which is filled in onResume and cleared in
 * onPause. Back-stack entry names double as fragment tags, so several lookups resolve the top
 * screen with findFragmentByTag.
 */
package tv.vhx.home

import android.annotation.SuppressLint
import android.app.SearchManager
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.support.v4.view.ViewCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.MediaRouteButton
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

import io.branch.referral.Branch
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import tv.vhx.BaseFragment
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.VimeoOttPlayerActivity
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.client.local.legacy.LegacyDatabaseMigration
import tv.vhx.api.subscription.SubscriptionManager
import tv.vhx.branded.BrandedManager
import tv.vhx.branded.brandedProductApiClient
import tv.vhx.browse.BrowseFragment
import tv.vhx.collection.CollectionFragment
import tv.vhx.dialog.LoadingDialog
import tv.vhx.extension.addToContainer
import tv.vhx.extension.applyTheme
import tv.vhx.extension.debugLog
import tv.vhx.extension.lazyBind
import tv.vhx.firebase.parseNotificationData
import tv.vhx.home.HomeTabBar.HomeTabBarItem
import tv.vhx.home.HomeTabBar.HomeTabBarItem.BROWSE
import tv.vhx.home.HomeTabBar.HomeTabBarItem.LISTS
import tv.vhx.home.HomeTabBar.HomeTabBarItem.PROFILE
import tv.vhx.home.HomeTabBar.HomeTabBarItem.SEARCH
import tv.vhx.inapp.GooglePlaySubscriptionHandler
import tv.vhx.lists.ListsFragment
import tv.vhx.permission.PermissionManager
import tv.vhx.profile.ProfileFragment
import tv.vhx.search.SearchFragment
import tv.vhx.ui.subscription.LaunchAnimation
import tv.vhx.ui.subscription.LaunchOptions
import tv.vhx.ui.subscription.SubscriptionFragment
import tv.vhx.util.AuthenticationObserver
import tv.vhx.util.Branded
import tv.vhx.util.Device
import tv.vhx.util.download.manager.DLManager
import tv.vhx.video.VideoDetailFragment

/**
 * Back presses within this many milliseconds of a navigateToFragment commit are ignored by
 * onBackPressed.
 */
private const val BACK_DISABLED_DURATION = 500L
/**
 * Used as the start delay of both splash fades and, when there is no Branch key, as the delay
 * before the subscription gate check.
 */
private const val SPLASH_SCREEN_DURATION = 1500L
/**
 * Bundle key for the selected tab's enum name, read back in onCreate to reselect that tab.
 */
private const val CURRENT_TAB_TAG = "CURRENT_TAB_TAG"
private const val VISIBLE_TAB_FRAGMENT_TAG = "VISIBLE_FRAGMENT_TAG"
/**
 * Used both as the fragment tag and as the back-stack name of the gate, so
 * findSubscriptionFragment can find it by tag.
 */
private const val SUBSCRIPTION_TAG = "SUBSCRIPTION_FRAGMENT"

open class HomeActivity : VimeoOttPlayerActivity() {

    companion object {
        /**
         * handleIntent treats a value above zero as a video to open and removes the extra once it
         * is handled.
         */
        const val LAUNCH_VIDEO_EXTRA = "LaunchVideoExtra"
        const val LAUNCH_COLLECTION_EXTRA = "LaunchCollectionExtra"
    }

    /** Opens the fetched video screen, closing the deep link's loading dialog. */
    class FetchAndOpenVideo(val homeActivity: HomeActivity, val videoId: Long) : (VideoDetailFragment) -> Unit {
        /**
         * Runs on the main thread because fetchAndOpenVideo calls observeOn before subscribe. The
         * dialog is dismissed first so it does not stay over the new screen.
         */
        override fun invoke(fragment: VideoDetailFragment) {
            homeActivity.dismissLoadingDialog()
            VideoNavigation(this, fragment).invoke()
        }
    }

    /** Opens the fetched collection screen, closing the deep link's loading dialog. */
    class FetchAndOpenCollection(val homeActivity: HomeActivity, val collectionId: Long) : (CollectionFragment) -> Unit {
        /**
         * Runs on the main thread after fetchAndOpenCollection maps the response, and drops the
         * loading dialog before navigating.
         */
        override fun invoke(fragment: CollectionFragment) {
            homeActivity.dismissLoadingDialog()
            CollectionNavigation(this, fragment).invoke()
        }
    }

    /** Opens the fetched collection screen (which then opens its video), closing the loading dialog. */
    class FetchAndOpenCollectionAndVideo(val homeActivity: HomeActivity, val collectionId: Long) : (CollectionFragment) -> Unit {
        /**
         * Same flow as FetchAndOpenCollection, but the fragment comes from
         * CollectionAndVideoMapper, which also received the video id.
         */
        override fun invoke(fragment: CollectionFragment) {
            homeActivity.dismissLoadingDialog()
            CollectionAndVideoNavigation(this, fragment).invoke()
        }
    }

    /**
     * Once true, the 2.5 second fallback in initBranch does nothing. shouldResumeSubscribeDialog
     * reports this value.
     */
    var branchSessionStarted = false

    /**
     * The last authentication state pushed to observers. onSubscribeSuccess notifies them only
     * when the current state differs from it.
     */
    private var isAuthenticated: Boolean = false
    /**
     * Created in onCreate before handleIntent runs, because the fetch methods add their
     * subscriptions to it. Cleared in onDestroy.
     */
    private var compositeDisposable: CompositeDisposable? = null
    private var subscriptionFragmentLaunchOptions: LaunchOptions? = null

    // UI
    private var quitMessage: Toast? = null
    /**
     * Epoch milliseconds of the last navigateToFragment commit. It starts at zero, so the first
     * back press is never blocked.
     */
    private var lastFragmentCommit: Long = 0
    /**
     * Non-null while a dialog is on screen, which keeps showLoadingDialog from stacking a second
     * one.
     */
    private var loadingDialog : LoadingDialog? = null

    private val splashScreen by lazyBind<View>(R.id.splashscreen)
    private val splashScreenImageView by lazyBind<ImageView>(R.id.splashscreen_imageview)
    private val homeTabBar by lazyBind<HomeTabBar>(R.id.home_tab_bar)

    // Branch Deeplink
    var branchLinkFollowed: String = ""

    var googlePlaySubscriptionHandler: GooglePlaySubscriptionHandler? = null

    /**
     * Built with the activity. navigateToTab adds this instance only when the manager holds no
     * fragment tagged BROWSE.
     */
    val browseFragment = BrowseFragment()

    private val product = BrandedManager.brandedProduct
    /**
     * The tab fragments are built when the activity is constructed. After a recreation the
     * restored instances found by tag are used instead, so these may never be attached.
     */
    private val searchFragment = SearchFragment.newInstance(product.id, product.color)
    private val listsFragment = ListsFragment()
    private val profileFragment = ProfileFragment()

    /**
     * All delayed pops from clearNavigationStack go through this handler, so onSaveInstanceState
     * can drop them with a single removeCallbacksAndMessages(null).
     */
    private val popBackStackHandler = Handler(Looper.getMainLooper())

    /**
     * A set, so registering the same fragment twice still notifies it only once.
     */
    private val authenticationObservers = mutableSetOf<AuthenticationObserver>()

    /**
     * Enum name of the shown tab. It is null until the first tab transaction commits.
     */
    private var visibleTabFragmentTag : String? = null
    /**
     * Looks the tab up through the manager, so the restored instance is found after recreation.
     * Returns null while no tab has committed or when the fragment is not a BaseFragment.
     */
    fun getVisibleTabFragment() : BaseFragment? {
        return supportFragmentManager.findFragmentByTag(visibleTabFragmentTag) as? BaseFragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The theme is applied before setContentView so the inflated views pick it up.
        applyTheme()
        setContentView(R.layout.activity_home)

        // Seeds the baseline that onSubscribeSuccess compares against.
        isAuthenticated = VHXApplication.preferences.isLoggedIn()
        compositeDisposable = CompositeDisposable()

        // Handle search queries and launch extras
        handleIntent(intent)

        // The listener is attached before the initial selection. The saved tab name is used when
        // findByName resolves it; otherwise the tab falls back to BROWSE.
        homeTabBar?.apply {
            setOnTabSelectedListener(::navigateToTab)
            selectTabItem(savedInstanceState?.run{
                getString(CURRENT_TAB_TAG)?.let { tag -> HomeTabBarItem.findByName(tag) }
            } ?: BROWSE)

            // Badge updates for the LISTS tab are observed on the main thread. The disposable is
            // added to compositeDisposable so it ends in onDestroy.
            NotificationBadgeManager.getBadgeObservable(HomeTabBarItem.LISTS)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeBy(
                    onNext = ListsBadgeListener(this@apply, HomeTabBarItem.LISTS, this@HomeActivity, savedInstanceState),
                    onError = ThrowableIgnorer
                )
                ?.addToContainer(compositeDisposable)
        }

        // After a recreation with detail screens still stacked, the tab bar is hidden at once,
        // matching the hide that navigateToFragment did before.
        savedInstanceState?.let { _ ->
            if (supportFragmentManager.backStackEntryCount > 0) {
                hideTabBar(animate = false)
            }
        }

        // Only for logged-in users: the my-list refresh result is discarded and errors are only
        // logged, then purchases are fetched.
        if (VHXApplication.preferences.isLoggedIn()) {
            VimeoOTTApiClient.brandedProductApiClient.myListManager.refreshMyList()
                .subscribe (
                    { _ -> },
                    { e -> debugLog(this, "[ERROR] Fetching my list: ${e.message}") })
                .addToContainer(compositeDisposable)

            fetchPurchases()
        }
    }

    override fun onStart() {
        super.onStart()
        // onStart runs after every stop, so the null check keeps one handler for the life of the
        // activity.
        if (googlePlaySubscriptionHandler == null) {
            googlePlaySubscriptionHandler = GooglePlaySubscriptionHandler(this)
        }
    }

    override fun onResumeFragments() {
        super.onResumeFragments()

        // This runs on every resume. With no Branch key, each resume schedules one gate check 1500
        // ms later; with a key, initBranch schedules its own fallback.
        if (!Branded.getBranchKey().isBlank()) {
            initBranch()
        } else {
            VHXApplication.uiHandler.postDelayed({
                launchSubscriptionGateIfNeeded()
            }, SPLASH_SCREEN_DURATION)
        }
    }

    override fun onResume() {
        super.onResume()

        googlePlaySubscriptionHandler?.onResume()

        // The splash dismissal runs whether the migration succeeds or not. dismissSplashScreen
        // then decides whether the splash may actually fade.
        LegacyDatabaseMigration.migrate { success ->
            when (success) {
                true -> {
                    debugLog(this, "DATABASE MIGRATION FINISHED WITH SUCCESS")
                }
                false -> {
                    debugLog(this, "COULD NOT FINISH DATABASE MIGRATION")
                }
            }
            dismissSplashScreen()
        }

        // Paired with the clear in onPause, so observers only hear onSubscribeSuccess changes
        // while the activity is resumed.
        registerAuthenticationObservers()
    }

    override fun onPause() {
        super.onPause()

        unregisterAuthenticationObservers()
    }

    override fun onDestroy() {
        googlePlaySubscriptionHandler?.onDestroy()
        compositeDisposable?.clear()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        // Pending pops and endAction from clearNavigationStack are dropped so no fragment
        // transaction runs after the state is saved.
        popBackStackHandler.removeCallbacksAndMessages(null)
        outState?.putString(VISIBLE_TAB_FRAGMENT_TAG, visibleTabFragmentTag)
        outState?.putString(CURRENT_TAB_TAG, homeTabBar?.selectedTabItem?.name)
        super.onSaveInstanceState(outState)
    }

    override fun onNewIntent(intent: Intent) {
        // handleIntent also calls setIntent, so later reads of intent, such as initBranch's
        // intent.data, see this intent.
        handleIntent(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            // The up arrow pops only when the back stack is not empty. Either way it returns
            // false.
            android.R.id.home -> {
                if (supportFragmentManager.backStackEntryCount > 0) {
                    onBackPressed()
                }
                return false
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)

        // The image is set again so resources are resolved for the new configuration.
        splashScreenImageView?.setImageResource(R.drawable.android_splash)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        googlePlaySubscriptionHandler?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * A transaction is made only when no tab is visible yet, or when a different tab is chosen
     * (the current one is hidden). Reselecting the visible tab does nothing. A tab already in the
     * manager is shown; otherwise its prebuilt fragment is added under its enum name. For example,
     * with BROWSE visible and LISTS chosen for the first time, BROWSE is hidden and listsFragment
     * is added as "LISTS". visibleTabFragmentTag changes only when the commit executes, so
     * getVisibleTabFragment returns the old tab until then.
     */
    @SuppressLint("CommitTransaction")
    private fun navigateToTab(item: HomeTabBarItem) {
        var selectedTabFragment = supportFragmentManager.findFragmentByTag(item.name) as? BaseFragment
        val fragmentTransaction : FragmentTransaction? = when {
            getVisibleTabFragment() == null -> supportFragmentManager.beginTransaction()
            selectedTabFragment != getVisibleTabFragment() -> getVisibleTabFragment()?.let { supportFragmentManager.beginTransaction().hide(it) }
            else -> {
                // Same tab was selected, do nothing
                null
            }
        }

        fragmentTransaction?.run {
            setCustomAnimations(R.anim.fast_entrance, R.anim.slow_fade_out)
            // allow fragment to also be a shared element and not only its views
            setReorderingAllowed(true)

            if (selectedTabFragment == null || show(selectedTabFragment) == null) {
                selectedTabFragment = when (item) {
                    BROWSE -> browseFragment
                    SEARCH -> searchFragment
                    LISTS -> listsFragment
                    PROFILE -> profileFragment
                }

                add(R.id.tab_content, selectedTabFragment, item.name)
            }

            // commitAllowingStateLoss lets a tab switch go through even after the state has been
            // saved.
            runOnCommit {
                visibleTabFragmentTag = item.name
            }.commitAllowingStateLoss()
        }
    }

    /**
     * Posting runs the show after pending view work, with an optional delay; onBackPressed uses
     * 200 ms.
     */
    fun showTabBar(animate: Boolean = true, delay: Long = 0) {
        homeTabBar?.postDelayed( { homeTabBar?.show(animate) }, delay)
    }

    private fun hideTabBar(animate: Boolean = true, delay: Long = 0) {
        homeTabBar?.postDelayed( { homeTabBar?.hide(animate) }, delay)
    }

    fun selectTab(homeTabBarItem: HomeTabBarItem) {
        homeTabBar?.selectTabItem(homeTabBarItem)
    }

    /**
     * The dialog can't be dismissed with back unless cancelButton is true, which also adds a
     * cancel button. Only the positive button signs out.
     */
    fun openSignOutDialog(title: Int, message: Int, cancelButton: Boolean) {
        val alertDialog = AlertDialog.Builder(this, R.style.DarkDialog)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.sign_out_confirm) { _, _ ->
                signOut()
            }

        if (cancelButton) {
            alertDialog.setCancelable(true)
                .setNegativeButton(R.string.sign_out_cancel, null)
        }

        alertDialog.show()
    }

    fun signOut() {
        // Try signing off
        VHXApplication.signOut()
        VHXApplication.restart(this)
    }

    override fun onSessionEnding() {
        // Request player shutdown if the VideoDetailFragment is not on the screen
        val videoDetailFragment = findVideoDetailFragment()
        // The player is stopped only when no live video detail screen is on top.
        // findVideoDetailFragment skips fragments being removed, and isFragmentVisible compares
        // against the top back-stack entry or the visible tab.
        if (videoDetailFragment == null || !isFragmentVisible(videoDetailFragment)) {
            requestVHXPlayerService(DestroyPlayerAction)
        }
        super.onSessionEnding()
    }

    fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.show(this)
        }
    }

    /**
     * Nulling the field lets the next showLoadingDialog create a fresh dialog.
     */
    fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    private fun initBranch() {
        // A fallback: if branchSessionStarted is still false 2.5 seconds later, it is set and the
        // gate check runs. Handler() binds to the calling thread's looper.
        Handler().postDelayed( {
            if (!branchSessionStarted) {
                branchSessionStarted = true
                launchSubscriptionGateIfNeeded()
            } }, 2500)

        val branch = Branch.getInstance(VHXApplication.context)
        // Branch is given the data of the current intent, which handleIntent may have replaced
        // through setIntent.
        branch.initSession(BranchInitListener(this), intent.data, this)
    }

    fun fetchAndOpenVideo(videoId: Long) {
        // Browsing is enabled before the fetch, which both dismissSplashScreen and
        // launchSubscriptionGateIfNeeded check. VideoMapper builds the fragment before observeOn
        // switches threads. On error the loading dialog is dismissed and the message is only
        // logged.
        VHXApplication.preferences.setBrowsingEnabled(true)
        VimeoOTTApiClient.product(BrandedManager.brandedProduct)
            .video(videoId)
            .get()
            .map(VideoMapper(videoId))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                FetchAndOpenVideo(this, videoId),
                { e -> dismissLoadingDialog(); debugLog(this, "API Error: ${e.message}") })
            .addToContainer(compositeDisposable)
    }

    fun fetchAndOpenCollection(collectionId: Long) {
        // Same chain as fetchAndOpenVideo, with CollectionFragmentMapper building the collection
        // screen.
        VHXApplication.preferences.setBrowsingEnabled(true)
        VimeoOTTApiClient.product(BrandedManager.brandedProduct)
            .collection(collectionId)
            .get()
            .map(CollectionFragmentMapper(collectionId))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                FetchAndOpenCollection(this, collectionId),
                { e -> dismissLoadingDialog(); debugLog(this, "API Error: ${e.message}") })
            .addToContainer(compositeDisposable)
    }

    fun fetchAndOpenCollectionAndVideo(collectionId: Long, videoId: Long) {
        // Same chain, but CollectionAndVideoMapper receives both ids, so the collection screen is
        // built knowing which video to open.
        VHXApplication.preferences.setBrowsingEnabled(true)
        VimeoOTTApiClient.product(BrandedManager.brandedProduct)
            .collection(collectionId)
            .get()
            .map(CollectionAndVideoMapper(collectionId, videoId))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                FetchAndOpenCollectionAndVideo(this, collectionId),
                { e -> dismissLoadingDialog(); debugLog(this, "API Error: ${e.message}") })
            .addToContainer(compositeDisposable)
    }

    /**
     * The splash fades only while it is still visible and the user is browsing or logged in;
     * otherwise it stays until showSubscriptionFragment fades it. With the default 400 ms, the
     * fade starts after 1500 ms and the splash is gone after about 1900 ms.
     */
    fun dismissSplashScreen(duration: Long = 400) {
        splashScreen?.apply {
            if (visibility == View.VISIBLE && (VHXApplication.preferences.isBrowsingEnabled() || VHXApplication.preferences.isLoggedIn())) {
                animate().run {
                    alpha(0f)
                    setDuration(duration)
                    setStartDelay(SPLASH_SCREEN_DURATION)
                    withEndAction { this@apply.visibility = View.GONE }
                }
            }
        }
    }

    /**
     * Pops every entry of the navigation stack, delaying the removal of video and collection screens, then runs [endAction]
     */
    fun clearNavigationStack(endAction: () -> Unit = {}) {

        // Get current backstack fragments
        val backStackCount = supportFragmentManager.backStackEntryCount
        // Only video and collection fragments pass the filter, so every entry is 250. The list is
        // newest first.
        val removalDurations = supportFragmentManager.fragments
            .filter{it is VideoDetailFragment || it is CollectionFragment}
            .reversed()
            .map{ if (it is VideoDetailFragment || it is CollectionFragment) {250L} else {0L}}
        // Delays are not cumulative. Pop i waits removalDurations[i] if that index exists,
        // otherwise 0, and pop 0 always waits 0. For example, with 3 entries and 2 detail
        // fragments, the pops wait 0, 250 and 0 ms, and endAction waits 500 ms, the sum.
        for (i in 0 until backStackCount) {
            val delay = when (i) {
                0 -> 0L
                in 0..removalDurations.lastIndex -> removalDurations[i]
                else -> 0L
            }
            popBackStackHandler.postDelayed({
                // A pop that fires after finish has started is skipped.
                if (!isFinishing) {
                    supportFragmentManager.popBackStack()
                }
            }, delay)
        }

        popBackStackHandler.postDelayed({ endAction() }, removalDurations.sum())
    }


    private fun handleIntent(intent: Intent) {
        // Intents without extras are ignored entirely. Missing ids default to -1, so only positive
        // ids open anything. A video id wins over a collection id: with video 42 and collection 7,
        // only the video opens and the collection extra stays. Removing the handled extra keeps a
        // later pass over the same intent from reopening it.
        intent.extras?.let { extras ->
            // Add the parsed notification data to the intent extras
            intent.putExtras(parseNotificationData(extras))

            // Load extras data
            val videoId = intent.getLongExtra(LAUNCH_VIDEO_EXTRA, -1)
            val collectionId = intent.getLongExtra(LAUNCH_COLLECTION_EXTRA, -1)

            when {
                // Handle search cases
                Intent.ACTION_SEARCH == intent.action -> {
                    val query = extras.getString(SearchManager.QUERY)
                    // After a recreation the search tab is the restored fragment, not the field.
                    query?.run { (supportFragmentManager.findFragmentByTag(SEARCH.name) as? SearchFragment ?: searchFragment).search(this) }
                }
                // Open a video or collection passed in the extras
                videoId > 0 -> {
                    fetchAndOpenVideo(videoId)
                    intent.removeExtra(LAUNCH_VIDEO_EXTRA)
                }
                collectionId > 0 -> {
                    fetchAndOpenCollection(collectionId)
                    intent.removeExtra(LAUNCH_COLLECTION_EXTRA)
                }
            }

            // Kept as the activity's intent, less the launch extra handled above.
            setIntent(intent)
        }
    }

    /**
     * Logged-out users get a fresh gate honoring skipStart. Logged-in sign-in-only products get
     * the expired message and the method returns early, showing no fragment. Other logged-in users
     * get the renewal gate.
     */
    fun launchSubscriptionGate(launchOptions: LaunchOptions = LaunchOptions()) {
        subscriptionFragmentLaunchOptions = launchOptions
        // Initialize a new SubscriptionFragment
        // If we are already logged in then we will call the newInstanceForRenew
        // Otherwise newInstance with "skipStart" if required
        val fragment : SubscriptionFragment = when {
            !VHXApplication.preferences.isLoggedIn() -> SubscriptionFragment.newInstance(launchOptions.skipStart)
            Branded.getSignInOnly() -> return SubscriptionManager.showSubscriptionExpiredMessage(this, EmptySubscriptionGateCallback)
            else -> SubscriptionFragment.newInstanceForRenew()
        }

        // Show the SubscriptionFragment
        showSubscriptionFragment(fragment, launchOptions.launchAnimation.animationArray)
    }

    /**
     * A gate that is being removed counts as absent, so a new one can be shown during its exit.
     */
    private fun findSubscriptionFragment() = (supportFragmentManager.findFragmentByTag(SUBSCRIPTION_TAG) as? SubscriptionFragment)
        ?.run { if (isRemoving) null else this }

    /**
     * Shows at most one gate. The splash is faded over 200 ms after SPLASH_SCREEN_DURATION,
     * without the conditions that dismissSplashScreen checks.
     */
    private fun showSubscriptionFragment(fragment: SubscriptionFragment, animation: IntArray = intArrayOf(R.anim.fade_in, 0, 0, R.anim.fade_out)) {
        if (findSubscriptionFragment() == null) {
            navigateToFragment(fragment, SUBSCRIPTION_TAG, overrideAnimations = animation)
            splashScreen?.apply {
                animate().run {
                    alpha(0f).setDuration(200).setStartDelay(SPLASH_SCREEN_DURATION)
                    withEndAction { this@apply.visibility = View.GONE }
                }
            }
        }
    }

    /**
     * Logged in: needs the handler from onStart, and acts only when fromUserAction is true and the
     * check completed with NEED_RENEW. Automatic calls with the default false never gate a
     * logged-in user. Logged out: the gate is shown unless browsing is enabled.
     */
    fun launchSubscriptionGateIfNeeded(fromUserAction: Boolean = false, launchOptions: LaunchOptions = LaunchOptions(launchAnimation = LaunchAnimation.FADE)) {
        when (VHXApplication.preferences.isLoggedIn()) {
            true -> {
                googlePlaySubscriptionHandler?.let {
                    SubscriptionManager(this, it).isSubscriber(VHXApplication.preferences.getUserEmail()) { result ->
                        when (fromUserAction && result is SubscriptionManager.Result.Completed && result.value == SubscriptionManager.SubscriptionStatusResult.NEED_RENEW) {
                            true -> if (Branded.getSignInOnly()) {
                                SubscriptionManager.showSubscriptionExpiredMessage(this, EmptySubscriptionCallback)
                            } else {
                                launchSubscriptionGate(launchOptions)
                            }
                            false -> Unit
                        }
                    }
                }
            }
            false -> if (!VHXApplication.preferences.isBrowsingEnabled() && !VHXApplication.preferences.isLoggedIn()) {
                launchSubscriptionGate()
            }
        }
    }

    /**
     * Compares with the top back-stack fragment, or with the visible tab when the stack is empty.
     */
    fun isFragmentVisible(fragment: Fragment) = fragment == getVisibleFragment()

    /**
     * Walks the back stack from the top and returns the first BaseFragment that is not the given
     * fragment, falling back to the visible tab. For a stack [A, B] with B given, it returns A;
     * with only B, it returns the visible tab.
     */
    fun findFragmentBehind(fragment: Fragment, startIndex : Int = supportFragmentManager.backStackEntryCount - 1) : Fragment? {
        return if (startIndex >= 0) {
            supportFragmentManager.getBackStackEntryAt(startIndex).name.let {
                val currentFragment = supportFragmentManager.findFragmentByTag(it) as? BaseFragment?
                if (currentFragment != null && currentFragment != fragment) {
                    currentFragment
                } else {
                    findFragmentBehind(fragment, startIndex - 1)
                }
            }
        } else {
            getVisibleTabFragment()
        }
    }

    private fun getVisibleFragment() : BaseFragment? {
        val currentFragmentIndex = supportFragmentManager.backStackEntryCount - 1
        // An index of -1 means the back stack is empty, so the visible tab counts as the visible
        // fragment.
        return if (currentFragmentIndex >= 0) {
            supportFragmentManager.getBackStackEntryAt(currentFragmentIndex).name.let {
                supportFragmentManager.findFragmentByTag(it) as? BaseFragment
            }
        } else {
            getVisibleTabFragment()
        }
    }

    override fun onBackPressed() {
        // Ignore back presses right after a fragment commit
        if (System.currentTimeMillis() - lastFragmentCommit < BACK_DISABLED_DURATION) {
            return
        }

        // Depending on the Navigation Stack we will determine how functionality should work
        val backStackCount = supportFragmentManager.backStackEntryCount
        if (backStackCount > 0) {
            // If our current item handled the functionality then we should exit early
            val currentFragment = supportFragmentManager.getBackStackEntryAt(backStackCount - 1).name.let {
                supportFragmentManager.findFragmentByTag(it) as? BaseFragment?
            }
            // When the top entry's fragment can't be found as a BaseFragment, the press counts as
            // handled, so nothing is popped.
            val handledFunctionality = (currentFragment?.onBackPressed() ?: true)
            // A fragment that handled back itself stays on screen, and keeps observing.
            if (!handledFunctionality) (currentFragment as? AuthenticationObserver)?.let(::unregisterAuthenticationObserver)
            if (handledFunctionality) {
                return
            }
            // A subscription gate stays in place while the user is neither logged in nor browsing
            if (currentFragment !is SubscriptionFragment || VHXApplication.preferences.isLoggedIn() || VHXApplication.preferences.isBrowsingEnabled()) {
                // Functionality was not handled, so we should remove a single fragment from the stack
                try {
                    // An exception from popBackStack is printed and swallowed, and the cleanup
                    // below still runs.
                    supportFragmentManager.popBackStack()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Perform cleanup with tab for case where we go all the way back to home
                if (backStackCount == 1) {
                    (supportFragmentManager.findFragmentByTag(BROWSE.name) as? BrowseFragment)?.checkForNotification()
                    // backStackCount was read before the pop, so 1 means the last pushed screen
                    // was removed and the tabs show again. The bar returns after 200 ms.
                    showTabBar(true, 200)
                }
                return
            }
        }

        // If our current item handled the functionality then we should exit early
        if (getVisibleFragment()?.onBackPressed() ?: false) {
            // Reached with an empty back stack, or when a gate is kept because the user is neither
            // logged in nor browsing. A true result stops before the quit logic.
            return
        }

        // Handle Quit functionality
        if (quitMessage?.view?.isShown == true) {
            // A second press while the toast is still shown quits. The first press only shows the
            // toast, which is created once and reused.
            quitMessage?.cancel()
            finish()
        } else {
            // Set up the toast if it is not already created
            if (quitMessage == null) {
                quitMessage = Toast.makeText(this, R.string.quit_message, Toast.LENGTH_LONG)
            }
            quitMessage!!.show()
        }
    }

    /**
     * Nothing happens while finishing. When a live video detail screen already exists, it loads
     * the new fragment's arguments and nothing is pushed, even when those arguments are null.
     */
    fun navigateToFragment(fragment: Fragment, tag: String? = null, sharedView: View? = null, overrideAnimations: IntArray? = null) {
        if (isFinishing) return
        // Edge Case: If we are already on the video detail page, we should force navigate to the video detail fragment with the new video ID.
        if (fragment is VideoDetailFragment) {
            findVideoDetailFragment()?.let { videoFragment ->
                fragment.arguments?.let { videoFragment.loadNewVideo(it) }
                return
            }
        }

        // Four entries for enter, exit, pop enter and pop exit. An overrideAnimations array must
        // hold at least four.
        val animationDefaults = overrideAnimations ?:
            intArrayOf(R.anim.push_up_in, R.anim.fade_out, R.anim.fade_in, R.anim.push_down_out)

        // Begin the transition
        val fragmentTransaction = supportFragmentManager.beginTransaction()

        val sharedViewTransitionName = sharedView?.run { ViewCompat.getTransitionName(this) }
        // The shared element path needs a transition name. It is passed to the new fragment's
        // arguments, and the old screen only fades out. Without a name, the normal animations
        // apply.
        if (sharedView != null && sharedViewTransitionName != null) {
            // Put the transition name into the arguments if needed

            fragment.arguments?.putString("transition_name", sharedViewTransitionName)
            fragmentTransaction.addSharedElement(sharedView, sharedViewTransitionName)
            fragmentTransaction.setCustomAnimations(0, R.anim.slow_fade_out, 0, 0)

        } else {
            fragmentTransaction.setCustomAnimations(animationDefaults[0], animationDefaults[1], animationDefaults[2], animationDefaults[3])
        }

        // allow fragment to also be a shared element and not only its views
        fragmentTransaction.setReorderingAllowed(true)

        // Hide the current fragment
        getVisibleFragment()?.run { fragmentTransaction.hide(this) }

        // Now add our new screen
        fragmentTransaction.add(R.id.tab_content, fragment, tag)
        // The tag is also the back-stack name, which is how getVisibleFragment, findFragmentBehind
        // and onBackPressed find this fragment again by tag.
        fragmentTransaction.addToBackStack(tag)

        // Starts observing authentication updates if it's the case
        (fragment as? AuthenticationObserver)?.let { registerAuthenticationObserver(it) }


        // Starts the BACK_DISABLED_DURATION window that onBackPressed checks.
        lastFragmentCommit = System.currentTimeMillis()

        fragmentTransaction.commitAllowingStateLoss()
        hideTabBar()
    }

    /**
     * Collects every attached fragment that is an AuthenticationObserver, then always adds
     * listsFragment, whether or not it is attached.
     */
    private fun registerAuthenticationObservers() {
        //fetch existing authentication observers in Android FragmentManager fragment stack
        supportFragmentManager.fragments
            .filterIsInstance<AuthenticationObserver>()
            .toSet()
            .let { authenticationObservers.addAll(it) }


        //add activity listening observers
        registerAuthenticationObserver(listsFragment)
    }

    private fun registerAuthenticationObserver(authenticationObserver: AuthenticationObserver) {
        authenticationObservers.add(authenticationObserver)
    }

    private fun unregisterAuthenticationObservers() {
        authenticationObservers.clear()
    }

    private fun unregisterAuthenticationObserver(authenticationObserver: AuthenticationObserver) {
        authenticationObservers.remove(authenticationObserver)
    }

    /**
     * The first VideoDetailFragment in manager order that is not being removed.
     */
    private fun findVideoDetailFragment(): VideoDetailFragment? {
        return supportFragmentManager.fragments.asSequence()
            .filterIsInstance(VideoDetailFragment::class.java)
            .firstOrNull { !it.isRemoving }
    }

    fun signOutPressed() {
        // User selected sign out, let's open the dialog now
        openSignOutDialog(R.string.sign_out_title, R.string.sign_out_description, true)
    }

    override fun shouldResumeSubscribeDialog(): Boolean {
        return branchSessionStarted
    }

    fun onSubscribeSuccess() {
        // Clear offline content if a different email is signing in
        if (VHXApplication.preferences.getPreviousEmail() != VHXApplication.preferences.getUserEmail()) {
            DLManager.clearDownloads()
            VimeoOTTApiClient.clearOfflineContent()
        }

        // Notify the observers if the app's authentication status changed either by login/logout or change of player mode
        val isAuthenticated = VHXApplication.preferences.isLoggedIn()
        // The player mode is read before the asynchronous update. Observers are notified only when
        // login state or mode changed: a logged-out session that logs in with the same mode sends
        // true once and caches it. Purchases are fetched after the update, whatever the result.
        val isAuraPlayerMode = PermissionManager.hasPermission()
        PermissionManager.updatePermissionStatus(this) { newIsAuraPlayerMode ->
            if (this.isAuthenticated != isAuthenticated || isAuraPlayerMode != newIsAuraPlayerMode) {
                this.isAuthenticated = isAuthenticated
                authenticationObservers.forEach { it.onAuthenticateStateChanged(isAuthenticated) }
            }

            fetchPurchases()
        }


        // Reroute to Browse tab if the Profile tab is the visible one
        if (getVisibleTabFragment() is ProfileFragment) {
            selectTab(BROWSE)
        }
    }

    fun setUpMediaRouteButton(menu: Menu, id: Int) {
        // Acts only when Play services report SUCCESS and the item's action view is a
        // MediaRouteButton. Any exception, including one from a missing menu item, is logged and
        // the menu is left as it is.
        try {
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(applicationContext) == ConnectionResult.SUCCESS) {
                val menuItem = menu.findItem(id)
                val mediaRouteButton = menuItem.actionView as? MediaRouteButton
                if (mediaRouteButton != null) {
                    CastButtonFactory.setUpMediaRouteButton(mediaRouteButton.context, menu, id)
                }
            }
        } catch (e: Exception) {
            debugLog(this, "setUpMediaRouteButton()", e)
        }
    }

    fun getTabBarHeight(): Int {
        // The mini controller's height counts only while it is visible. For example, a visible 150
        // px controller with a 48 px navigation bar gives 198.
        val height = (supportFragmentManager.findFragmentById(R.id.castMiniController)?.view?.run {
            if (visibility == View.VISIBLE) {
                height
            } else null
        }) ?: 0

        return height + Device.navigationBarHeight
    }

    private fun fetchPurchases() {
        if (VHXApplication.preferences.isLoggedIn()) {
            // zipWith waits for both requests. Success is ignored, and an error from either goes
            // to PurchasesErrorHandler.
            VimeoOTTApiClient.PurchaseApiClient
                .getPurchasesCount()
                .zipWith(VimeoOTTApiClient.PurchaseApiClient.getPurchases(), PurchasesZipper())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = PurchasesErrorHandler,
                    onSuccess = {})
        }
    }

    override fun onSessionStarted() {
        super.onSessionStarted()
        // getTabBarHeight depends partly on whether the mini controller is visible, so the visible
        // tab is asked to recompute its bottom inset.
        getVisibleTabFragment()?.onTabBarHeightChanged()
    }

    override fun onSessionEnded() {
        super.onSessionEnded()
        // Same refresh when the session ends, so the tab gives back the space the mini controller
        // used.
        getVisibleTabFragment()?.onTabBarHeightChanged()
    }
}
