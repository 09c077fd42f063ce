/*
 * Navigates the home activity to a prepared collection fragment, tagging it with the outer fetch's
 * collection id as text.
 */
package tv.vhx.home

import tv.vhx.collection.CollectionFragment

internal class CollectionAndVideoNavigation(
        private val outer: HomeActivity.FetchAndOpenCollectionAndVideo,
        private val fragment: CollectionFragment
) : () -> Unit {

    override fun invoke() {
        outer.homeActivity.navigateToFragment(fragment, outer.collectionId.toString())
    }

}
