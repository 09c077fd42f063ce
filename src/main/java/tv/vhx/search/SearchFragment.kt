/*
 * Runs a search screen that queries videos and collections for one branded product and shows the
 * results in a two-tab pager, or a list of recent searches when no results are shown. search()
 * builds a zipped pair of requests through zippedSearchObservable, and onNextConsumer or
 * onErrorConsumer handle the outcome on the main thread. lastQuery is the state these steps share:
 * it is written when a request is built, and read for retries, for recent searches and when the
 * search view is rebuilt. loadItemsDisposable holds the one live request, which is replaced by
 * each new search and dropped in onStop.
 */
package tv.vhx.search

import android.app.SearchManager
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.support.annotation.MainThread
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewCompat
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlin.Pair

import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.ItemListPage
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.item.Item
import tv.vhx.api.models.video.Video
import tv.vhx.branded.BrandedManager
import tv.vhx.collection.CollectionFragment
import tv.vhx.extension.lazyBind
import tv.vhx.util.Device
import tv.vhx.util.connectivity.NoNetworkOverlayBaseFragment
import tv.vhx.video.VideoDetailFragment

class SearchFragment : NoNetworkOverlayBaseFragment() {

    // region Companion Object
    companion object {

        /**
         * Pager positions of the two result tabs, used by onNextConsumer to switch to whichever
         * tab has results.
         */
        const val VIDEOS_TAB = 0
        const val COLLECTIONS_TAB = 1
        const val COLOR_EXTRA = "Search.color"

        private const val PRODUCT_ID_EXTRA = "Search.productId"
        private const val ANIMATION_DURATION: Long = 150

        /**
         * Builds the fragment with its arguments; a colorExtra of -1 is later read as no custom
         * accent colour.
         */
        fun newInstance(productId: Long, colorExtra: Int = -1) =
            SearchFragment().apply {
                val args = Bundle()
                args.putLong(PRODUCT_ID_EXTRA, productId)
                args.putInt(COLOR_EXTRA, colorExtra)

                arguments = args
            }
    }
    // endregion

    // region Variables
    internal val tabLayout: TabLayout? by lazyBind(R.id.search_tab_bar)
    internal val searchViewPager: ViewPager? by lazyBind(R.id.search_pager)
    internal val messageLayout: View? by lazyBind(R.id.search_message_layout)
    private val message: TextView? by lazyBind(R.id.search_message)
    internal val suggestionList: RecyclerView? by lazyBind(R.id.search_suggestions)

    /**
     * Stays null unless a colour other than -1 was passed; when set it is forwarded to the video
     * detail screen.
     */
    private var customAccentColor: Int? = null

    /**
     * The subscription of the search in flight; it is disposed before each new search and in
     * onStop.
     */
    private var loadItemsDisposable: Disposable? = null

    internal val product = BrandedManager.brandedProduct

    internal var searchView: SearchView? = null

    /**
     * Has no backing field: it reads and writes the ViewPager's adapter, so it is null until
     * setupViews runs or if the pager view is absent.
     */
    private var searchPagerAdapter: SearchPagerAdapter?
        get() = searchViewPager?.adapter as? SearchPagerAdapter?
        set(value) {
            searchViewPager?.adapter = value
        }

    private var suggestionAdapter: SearchSuggestionAdapter?
        get() = suggestionList?.adapter as? SearchSuggestionAdapter
        set(value) {
            suggestionList?.adapter = value
        }

    private val queryListener = SearchQueryListener(this)

    /**
     * Starts empty, so the first non-blank query always counts as a new query in search().
     */
    internal var lastQuery = ""

    /**
     * A selected item hides the keyboard and opens a detail screen. The item's header view is
     * passed along for the transition. A network error shows the offline overlay instead.
     */
    private val searchListener: (SearchAdapter.SearchItemSelectedResult) -> Unit = { result ->

        when (result) {
            is SearchAdapter.SearchItemSelectedResult.Selected -> {

                hideKeyboard()

                val item = result.item
                val sharedView = result.view.findViewById<View>(R.id.item_header)
                val product = this.product

                when (item) {
                    is Video -> {
                        val videoDetailFragment = VideoDetailFragment.newInstance(item.id).apply {
                            customAccentColor?.let { color ->
                                arguments?.putInt("VideoDetail.color", color)
                            }

                            // When the product is a package, the detail screen gets the
                            // no-watchlist flag.
                            arguments?.putBoolean("VideoDetail.noWatchlist", product.isPackage)
                        }
                        homeActivity?.navigateToFragment(videoDetailFragment, item.id.toString(), sharedView)
                    }

                    is Collection -> {
                        val collectionFragment = CollectionFragment.newInstance(item.id)

                        homeActivity?.navigateToFragment(collectionFragment, item.id.toString(), sharedView)
                    }
                }
            }

            is SearchAdapter.SearchItemSelectedResult.NetworkError -> showNoNetworkOverlay()
        }
    }
    // endregion

    // region Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onResume() {
        super.onResume()
        // Recent searches are reloaded on every resume, so the suggestion list and the empty
        // message match what is stored.
        refresh()

        AnalyticsClient.onView(AnalyticsClient.View.SEARCH)
    }
    // endregion

    // region Fragment Lifecycle
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflate(inflater, R.layout.fragment_search, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The -1 default that newInstance stores means no custom colour.
        customAccentColor = arguments?.getInt(COLOR_EXTRA, -1)?.takeIf { it != -1 }

        setupViews(view.context)
        setupSearch()

        message?.text = getString(R.string.search_empty)
        // The pager stays hidden until a search calls showSearchingLayout.
        searchViewPager?.visibility = View.GONE

        AnalyticsClient.sendViewEvent(AnalyticsClient.View.SEARCH)
    }

    override fun onStop() {
        super.onStop()

        // Results of a search cut off here are lost, and onResume does not rerun it;
        // onNetworkRetry forces a rerun.
        loadItemsDisposable?.dispose()
    }
    // endregion

    override fun onEnteredForeground() {
        super.onEnteredForeground()

        updateBottomPadding()
        refresh()

        AnalyticsClient.sendViewEvent(AnalyticsClient.View.SEARCH)
    }

    /**
     * The keyboard is hidden on back, and the method returns false each time.
     */
    override fun onBackPressed() = false.also {
        hideKeyboard()
    }

    override fun onTabBarHeightChanged() {
        super.onTabBarHeightChanged()

        updateBottomPadding()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)

        // Makes the pager adapter rebind its pages after a configuration change.
        searchPagerAdapter?.notifyDataSetChanged()
    }

    override fun onNetworkRetry() {
        super.onNetworkRetry()

        // force bypasses the same-query check, so the last query runs again even though it equals
        // lastQuery.
        search(lastQuery, true)
    }

    // region Setups
    private fun setupViews(context: Context) {
        // Wires the suggestion list, the result pager and the tab bar. The pager adapter must
        // exist before setupWithViewPager so the tabs take their titles from it.
        suggestionList?.layoutManager = LinearLayoutManager(context)
        suggestionAdapter = SearchSuggestionAdapter(context).apply {
            setListener(SuggestionResultHandler(this, this@SearchFragment, context))
        }

        searchPagerAdapter = SearchPagerAdapter().apply {
            setOnSearchItemSelectedListener(searchListener)
        }

        tabLayout?.run {
            setupWithViewPager(searchViewPager)
            // The tab listener is only attached when the pager view exists.
            searchViewPager?.let { addOnTabSelectedListener(SearchTabSelectedListener(it, this@SearchFragment)) }

            // With its default of no animation, hideTabs runs at zero duration, so the tabs start
            // out gone.
            hideTabs()
        }

        searchViewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageSelected(position: Int) {
                val tab = tabLayout?.getTabAt(position)
                // Posting defers the tab handling to a later pass of the UI thread, after the page
                // change has been dispatched.
                VHXApplication.uiHandler.post(PageSelectedRunnable(tab))
            }
        })
    }

    private fun setupSearch() {
        searchView = findViewById<SearchView?>(R.id.search_view)?.apply {

            // info is null if the search service or the activity is unavailable.
            val info = (context?.getSystemService(Context.SEARCH_SERVICE) as? SearchManager)?.getSearchableInfo(activity?.componentName)

            // Restores the last query into the rebuilt view; false means it is not submitted
            // again.
            setQuery(lastQuery, false)
            setSearchableInfo(info)
            setOnQueryTextListener(queryListener)

            findViewById<View>(R.id.search_close_btn).run {
                setOnClickListener(SearchClearClickListener(this, this@apply, this@SearchFragment))
            }
        }
    }
    // endregion

    private fun zippedSearchObservable(query: String): Single<Pair<ItemListPage<Item>, ItemListPage<Item>>> {
        // lastQuery is set before any response arrives, so a failed query is still the one that
        // onNetworkRetry repeats.
        lastQuery = query

        val videoAdapter = searchPagerAdapter?.videoAdapter
        val collectionAdapter = searchPagerAdapter?.collectionAdapter

        // The stage changes on the calling thread at once, while clearing the lists and changing
        // the layout are posted to the UI thread.
        videoAdapter?.stage = SearchAdapter.Stage.SEARCHING
        collectionAdapter?.stage = SearchAdapter.Stage.SEARCHING

        VHXApplication.uiHandler.post {
            videoAdapter?.clear()
            collectionAdapter?.clear()
            showSearchingLayout(true)
        }

        // A failed video search is turned into a result by SearchErrorFallback. A failed
        // collection search fails the whole zip and reaches onErrorConsumer.
        return VimeoOTTApiClient.product(product).run {
            // zipWith emits only when both requests have finished, and subscribeOn moves both of
            // them onto the io scheduler.
            searchVideos(query)
                .onErrorReturn(SearchErrorFallback)
                .zipWith(searchCollections(query), SearchPairZipper)
        }
            .subscribeOn(Schedulers.io())
    }

    // region Search
    fun search(query: String, force: Boolean = false) {
        // Example: with lastQuery "cat", search("cat") and search("  ") do nothing, search("dog")
        // runs, and search("cat", true) runs again.
        if ((query.isNotBlank() && query != lastQuery) || force) {
            // A search still in flight is dropped, so its results can't replace the new ones.
            loadItemsDisposable?.dispose()
            loadItemsDisposable = zippedSearchObservable(query)
                .doOnSubscribe {
                    // When the chain is subscribed, the query is written back into the search view
                    // without submitting it.
                    searchView?.setQuery(query, false)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNextConsumer, onErrorConsumer)
        }
    }

    /**
     * observeOn in search() delivers this on the main thread, so it can touch views directly.
     */
    private val onNextConsumer = Consumer<Pair<ItemListPage<Item>, ItemListPage<Item>>> { pair ->

        hideNoNetworkOverlay()

        context?.let { context ->
            if (RecentSearch.addRecentSearch(context, lastQuery)) {
                suggestionAdapter?.add(lastQuery, 0)
                messageLayout?.visibility = View.GONE
            }
        }

        val videosPage = pair.first
        val collectionsPage = pair.second
        val videos = videosPage.items
        val collections = collectionsPage.items

        searchPagerAdapter?.apply {
            videoAdapter.setData(videos)
            collectionAdapter.setData(collections)
        }

        searchViewPager?.apply {
            // Example: on the videos tab with 0 videos and 3 collections, the pager moves to
            // collections. If both lists are empty, the tab stays as it is.
            if (currentItem == VIDEOS_TAB && videos.isEmpty() && collections.isNotEmpty()) {
                currentItem = COLLECTIONS_TAB
            } else if (currentItem == COLLECTIONS_TAB && collections.isEmpty() && videos.isNotEmpty()) {
                currentItem = VIDEOS_TAB
            }
        }
    }

    private val onErrorConsumer = Consumer<Throwable> { error ->
        error.printStackTrace()

        // Any failure is printed, then shown as the offline overlay or as a retry toast, depending
        // on network access at that moment.
        if (!Device.hasNetworkAccess) {
            showNoNetworkOverlay()
        } else {
            VHXApplication.showToast(R.string.please_try_again)
        }
    }

    // endregion

    // region State
    private fun refresh() {
        // An empty list of recent searches shows the message layout, which onViewCreated filled
        // with the empty-search text.
        context?.let { context ->
            val searches = RecentSearch.getRecentSearches(context)

            suggestionAdapter?.setData(searches)

            messageLayout?.visibility = if (searches.isEmpty())
                View.VISIBLE
            else
                View.GONE
        }
    }

    @MainThread
    private fun showSearchingLayout(showTabs: Boolean) {
        // With tabs, the layout change waits until the tab animation ends; here it is only called
        // with true.
        if (showTabs) {
            showTabs {
                suggestionList?.visibility = View.GONE
                searchViewPager?.visibility = View.VISIBLE
                messageLayout?.visibility = View.GONE
            }
        } else {
            suggestionList?.visibility = View.GONE
            searchViewPager?.visibility = View.VISIBLE
            messageLayout?.visibility = View.GONE
        }
    }

    @MainThread
    internal fun showSuggestionLayout() {
        // Hides the tabs without animation, so they are gone before the suggestions show.
        hideTabs()

        suggestionList?.visibility = View.VISIBLE
        searchViewPager?.visibility = View.GONE
        messageLayout?.visibility = View.GONE
    }
    // endregion

    // region Visibility
    internal fun showTabs(onShow: () -> Unit = ShowTabsDefault) {
        // Visibility is set first so the slide to translationY 0 and alpha 1 is seen over 150 ms.
        tabLayout?.let {
            it.visibility = View.VISIBLE

            ViewCompat.animate(it)
                .translationY(0F)
                .alpha(1F)
                .setDuration(ANIMATION_DURATION)
                .withEndAction(ShowTabsEndAction(onShow))
                .start()
        }
    }

    private fun hideTabs(animate: Boolean = false, onHide: (() -> Unit)? = null) {
        tabLayout?.let {
            // Slides the tab bar up by its own height (48 px gives -48) and fades it out. It
            // becomes GONE only in the end action, at 150 ms when animated and at 0 otherwise.
            ViewCompat.animate(it)
                .translationY(-it.height.toFloat())
                .alpha(0F)
                .setDuration(if (animate) ANIMATION_DURATION else 0)
                .withEndAction {
                    tabLayout?.visibility = View.GONE
                    onHide?.invoke()
                }
                .start()
        }
    }
    // endregion

    // region Helpers
    internal fun hideKeyboard() {
        // Hiding needs the search view's window token; clearing focus stops the field from
        // reopening the keyboard.
        val imm: InputMethodManager? = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager?

        searchView?.let {
            imm?.hideSoftInputFromWindow(it.windowToken, 0)
            it.clearFocus()
        }
    }

    private fun updateBottomPadding() {

        // Uses the home activity's tab bar height, and falls back to the device navigation bar
        // height when there is no home activity or it returns null.
        val navBarHeight =
            homeActivity?.getTabBarHeight()
                ?: Device.navigationBarHeight

        searchPagerAdapter?.updateBottomPadding(navBarHeight)
    }

    // endregion
}
