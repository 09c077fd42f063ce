/*
 * Hosts a TvSearchFragment and routes the search key to it. Both onSearchRequested and a
 * KEYCODE_SEARCH key press lead to the same handling. It moves focus back to the search bar only
 * when the fragment reports results.
 */
package tv.vhx.tv.search

import android.view.KeyEvent
import tv.vhx.tv.utils.BaseTvActivity

class TvSearchActivity : BaseTvActivity<TvSearchFragment>() {

    override fun instantiateContentFragment(): TvSearchFragment = TvSearchFragment()

    /**
     * Looks the fragment up on each use; null when none is attached.
     */
    private val searchFragment: TvSearchFragment?
        get() = supportFragmentManager.fragments.filterIsInstance<TvSearchFragment>().firstOrNull()

    /** The search key brings focus back to the search bar once there are results to leave. */
    override fun onSearchRequested(): Boolean {
        val fragment = searchFragment
        if (fragment?.hasResults() == true) {
            fragment.focusOnSearch()
        }
        // super is not called, so the default search UI is never started, and true is returned
        // whether or not focus moved.
        return true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            // The search key is handled here directly rather than through the default key
            // handling.
            return onSearchRequested()
        }
        return super.onKeyDown(keyCode, event)
    }
}
