/*
 * Runs the TV search screen. It supplies one shared results adapter, shows a loading overlay while
 * a search runs, starts voice input, and opens detail screens for clicked items. onCreate
 * registers the fragment as result provider and click listener. onViewCreated inflates the
 * overlay, decides whether speech is available and moves focus to the keyboard when it is not.
 * Leanback then asks getResultsAdapter for the adapter, whose state callback drives the overlay
 * and mResultsFound. Typed and spoken queries both end in loadQuery, which hands them to the
 * adapter.
 */
package tv.vhx.tv.search

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v17.leanback.app.SearchSupportFragment
import android.support.v17.leanback.widget.ObjectAdapter
import android.support.v17.leanback.widget.OnItemViewClickedListener
import android.support.v17.leanback.widget.Presenter
import android.support.v17.leanback.widget.Row
import android.support.v17.leanback.widget.RowPresenter
import android.support.v4.app.ActivityOptionsCompat
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.RestClient
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.video.Video
import tv.vhx.branded.BrandedManager
import tv.vhx.extension.debugLog
import tv.vhx.tv.TvActivity
import tv.vhx.tv.collections.TvCollectionDetailsActivity
import tv.vhx.tv.presenter.VHXListItemCardView
import tv.vhx.tv.utils.BaseTvActivity
import tv.vhx.tv.video.TvVideoDetailActivity
import tv.vhx.util.AuthenticationObserver
import tv.vhx.util.SwitchAPIEndpointEmailChecker

/**
 * Serves as its own result provider and authentication observer, so query callbacks and login
 * changes all reach this one instance.
 */
class TvSearchFragment : SearchSupportFragment(), AuthenticationObserver, SearchSupportFragment.SearchResultProvider {

    /**
     * Created once by getResultsAdapter. While it is null, searches do nothing and hasResults
     * returns false.
     */
    private var tvSearchAdapter: TvSearchAdapter? = null
    private var spinner: View? = null
    /**
     * Decides once, in onViewCreated, whether the keyboard-focus layout is applied; later changes
     * from the speech callback do not undo that layout.
     */
    private var hasSpeech: Boolean = false
    /**
     * True only after the last search state was RESULTS; any other state clears it.
     */
    private var mResultsFound = false

    /* Authentication Token Listener */

    override fun onAuthenticateStateChanged(isAuthenticated: Boolean) {
        // Redraw all rows in search
        tvSearchAdapter?.notifyArrayItemRangeChanged(0, tvSearchAdapter!!.size())
    }

    /* Fragment Methods*/

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Leanback sends adapter requests and query text callbacks back to this fragment.
        setSearchResultProvider(this)
        setOnItemViewClickedListener(ItemViewClickedListener())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Show loading spinner as needed
        spinner = context?.let { LayoutInflater.from(it) }
                ?.inflate(R.layout.loading_overlay, view as? ViewGroup, false)
        // The overlay is inflated without attaching it, starts hidden, and is added to the results
        // frame further down. With no context it stays null and every spinner call is skipped.
        spinner?.visibility = View.INVISIBLE
        // True only when a context exists and lacks the feature. With a null context the
        // comparison is null == false, which is false, so the keyboard path is taken.
        hasSpeech = context?.packageManager?.hasSystemFeature("amazon.hardware.fire_tv") == false
        // Replaces leanback's built-in recognizer with recognizerIntent. The result comes back
        // through onActivityResult under REQUEST_SPEECH.
        setSpeechRecognitionCallback {
            try {
                startActivityForResult(recognizerIntent, REQUEST_SPEECH)
                hasSpeech = true
            } catch (e: ActivityNotFoundException) {
                debugLog("Cannot find activity for speech recognizer")
                // A failed launch only updates the flag; the focus changes below have already run
                // or been skipped.
                hasSpeech = false
            }
        }

        // Focus keyboard on Fire Stick devices (or disable speech)
        if (!hasSpeech) {
            // A transparent badge keeps the search bar's badge slot without showing an image.
            badgeDrawable = ColorDrawable(Color.TRANSPARENT)
            val badge = view.findViewById<View>(R.id.lb_search_bar_badge)
            if (badge != null) {
                val params = badge.layoutParams
                badge.isFocusable = true
                badge.visibility = View.VISIBLE
                // Zero width keeps the badge focusable without taking space, so it can serve as
                // the editor's left and up focus target.
                params.width = 0
            }
            val editor = view.findViewById<View>(R.id.lb_search_text_editor)
            if (editor != null) {
                editor.nextFocusLeftId = R.id.lb_search_bar_badge
                editor.nextFocusUpId = R.id.lb_search_bar_badge
                val orb = view.findViewById<View>(R.id.lb_search_bar_speech_orb)
                if (orb != null) {
                    // Hiding the orb keeps D-pad focus from landing on a voice control that will
                    // not be used.
                    orb.visibility = View.INVISIBLE
                }
                editor.requestFocus()
            }
        }

        (view.findViewById<View>(R.id.lb_results_frame) as? FrameLayout)?.addView(spinner)

        // Sent once per view creation, while onResume reports the view again on every resume.
        AnalyticsClient.sendViewEvent(AnalyticsClient.View.SEARCH)
    }

    override fun onResume() {
        super.onResume()
        AnalyticsClient.onView(AnalyticsClient.View.SEARCH)
    }

    /* SearchResultProvider */

    override fun getResultsAdapter(): ObjectAdapter? {
        // Return one array adapter for all rows
        if (tvSearchAdapter != null) return tvSearchAdapter
        // Without a context no adapter is cached, so the next call tries again.
        val context = context ?: return null
        return TvSearchAdapter(context, BrandedManager.brandedProduct).apply {
            onSearchStateChangedCallback = { state ->
                when (state) {
                    TvSearchAdapter.SearchState.SEARCHING -> {
                        // Search started/submitted
                        spinner?.visibility = View.VISIBLE
                        // Clearing the flag here makes hasResults return false while a search is
                        // pending, even if rows from an earlier search are still shown.
                        mResultsFound = false
                    }
                    TvSearchAdapter.SearchState.RESULTS -> {
                        // Search results received
                        spinner?.visibility = View.INVISIBLE
                        mResultsFound = true
                    }
                    TvSearchAdapter.SearchState.NO_RESULTS -> {
                        // Search submitted but no results found during search
                        spinner?.visibility = View.INVISIBLE
                        mResultsFound = false
                    }
                    TvSearchAdapter.SearchState.ERROR -> {
                        // Error occurred during search
                        spinner?.visibility = View.INVISIBLE
                        (activity as? BaseTvActivity<*>)?.showError()
                        // Errors reset the flag and, when the host is a BaseTvActivity, show its
                        // error display.
                        mResultsFound = false
                    }
                }
            }
            // Caching inside apply makes the stored adapter the same object that is returned.
            tvSearchAdapter = this
        }
    }

    override fun onDestroy() {
        // The adapter is released before the fragment finishes its own teardown.
        tvSearchAdapter?.destroy()
        super.onDestroy()
    }

    /* Actions / Callbacks */

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Handle speech recognition results
        if (requestCode == REQUEST_SPEECH) {
            when (resultCode) {
                // Passes the recognizer result to leanback with submit set, so the spoken text
                // goes through onQueryTextSubmit and loadQuery like a typed query.
                Activity.RESULT_OK -> setSearchQuery(data, true)
                else -> if (!hasResults()) {
                    debugLog("Voice search canceled")
                    view?.findViewById<View>(R.id.lb_search_bar_speech_orb)?.requestFocus()
                }
            }
        }
    }

    override fun onQueryTextChange(newQuery: String): Boolean {
        // Can be used to load query suggestions
        debugLog(String.format("Search text changed: %s", newQuery))
        // Returning true marks the change as handled, and no suggestions are loaded.
        return true
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        // User has submitted query, load it
        debugLog(String.format("Search text submitted: %s", query))
        loadQuery(query)
        return true
    }

    /* Public API */

    fun hasResults(): Boolean {
        // Needs both rows and a RESULTS state. For example, three rows left over from an earlier
        // search followed by a NO_RESULTS state yields false.
        return tvSearchAdapter?.run { size() > 0 && mResultsFound } ?: false
    }

    /* Internals / Helpers */

    private fun loadQuery(query: String) {
        // A non-null result switches the stored base URL and resets the REST client. When the host
        // is a TvActivity it signs out and the query is not searched. Otherwise the query falls
        // through and is searched as normal text.
        SwitchAPIEndpointEmailChecker.check(query)?.let {
            VHXApplication.preferences.baseUrl = it
            RestClient.reset()
            // Only stop here when there is a TV activity to sign out of
            (activity as? TvActivity)?.let { tvActivity ->
                tvActivity.signOut()
                return
            }
        }
        if (!TextUtils.isEmpty(query)) {
            // The badge is hidden only while the adapter reports no earlier query, which is on the
            // first search.
            if (this.tvSearchAdapter?.lastQuery == null) {
                view?.findViewById<View>(R.id.lb_search_bar_badge)?.visibility = View.INVISIBLE
            }
            // Empty queries never reach the adapter.
            tvSearchAdapter?.search(query)
        }
    }

    fun focusOnSearch() {
        // Lets callers move focus back to the search bar from outside the fragment.
        view?.findViewById<View>(R.id.lb_search_bar)?.requestFocus()
    }

    /* Widget Event Listeners */

    private inner class ItemViewClickedListener : OnItemViewClickedListener {
        /**
         * Only Video and Collection items open a screen; any other item is ignored. The thumbnail
         * is shared with the detail screen by the given transition name, and the cast expects card
         * views from VHXListItemCardView.
         */
        override fun onItemClicked(itemViewHolder: Presenter.ViewHolder, item: Any, rowViewHolder: RowPresenter.ViewHolder, row: Row) {
            when (item) {
                is Video -> activity?.let { activity ->
                    val intent = Intent(activity, TvVideoDetailActivity::class.java).apply {
                        // The detail screen receives the item id under this key.
                        putExtra("videoId", item.id)
                    }
                    val bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                            activity,
                            (itemViewHolder.view as VHXListItemCardView).thumbnailView,
                            "VideoDetailsActivity.Thumb"
                    ).toBundle()
                    activity.startActivity(intent, bundle)
                }
                is Collection -> activity?.let { activity ->
                    val intent = Intent(this@TvSearchFragment.activity, TvCollectionDetailsActivity::class.java).apply {
                        putExtra("collectionId", item.id)
                    }
                    val bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                            activity,
                            (itemViewHolder.view as VHXListItemCardView).thumbnailView,
                            "TvCollectionDetailsActivity.Thumb"
                    ).toBundle()
                    activity.startActivity(intent, bundle)
                }
            }
        }
    }

    companion object {
        /**
         * Request code 16 marks speech results in onActivityResult.
         */
        private const val REQUEST_SPEECH = 0x00000010
    }
}
