/*
 * Shows the given collection fragment in the home activity under a tag made from the fetch's
 * collection id.
 */
package tv.vhx.home

import tv.vhx.collection.CollectionFragment

internal class CollectionNavigation(
        private val outer: HomeActivity.FetchAndOpenCollection,
        private val fragment: CollectionFragment
) : () -> Unit {

    override fun invoke() {
        outer.homeActivity.navigateToFragment(fragment, outer.collectionId.toString())
    }

}
