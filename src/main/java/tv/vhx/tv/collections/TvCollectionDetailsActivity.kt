/*
 * Hosts the collection details fragment on TV, taking its id from the launching intent's extras.
 * After creation it applies a details theme chosen from luminosity.
 */
package tv.vhx.tv.collections

import android.os.Bundle

import tv.vhx.tv.utils.BaseTvActivity
import tv.vhx.util.ui.theme.ThemeManager

class TvCollectionDetailsActivity : BaseTvActivity<TvCollectionDetailsFragment>() {

    companion object {
        const val SHARED_ELEMENT_NAME = "TvCollectionDetailsActivity.Thumb"

        const val COLLECTION_ID = "collectionId"
        const val PURCHASE_ID = "purchaseId"
    }
    
    /**
     * A collection id extra wins over a purchase id, and with neither the id is 0. The flag is
     * true whenever a purchase id extra is present.
     */
    override fun instantiateContentFragment(): TvCollectionDetailsFragment {
        return TvCollectionDetailsFragment.newInstance(
                when {
                    intent.hasExtra(COLLECTION_ID) -> intent.getLongExtra(COLLECTION_ID, 0L)
                    intent.hasExtra(PURCHASE_ID) -> intent.getLongExtra(PURCHASE_ID, 0L)
                    else -> 0L
                },
                intent.hasExtra(PURCHASE_ID))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(ThemeManager.getTvDetailsThemeBasedOnLuminosity(this))
    }
}
