/*
 * Builds the content fragment from the launching intent's itemId and isPurchase extras, which
 * default to 0 and false.
 */
package tv.vhx.tv.category

import tv.vhx.tv.utils.BaseTvActivity

class TvCategoryActivity : BaseTvActivity<TvCategoryFragment>() {
    override fun instantiateContentFragment(): TvCategoryFragment {
        return TvCategoryFragment.newInstance(
                intent.getLongExtra("itemId", 0L),
                intent.getBooleanExtra("isPurchase", false))
    }
}
