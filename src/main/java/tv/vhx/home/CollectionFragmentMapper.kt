/*
 * Turns a fetched collection into a CollectionFragment for the stored id; the emitted collection
 * is ignored, so only the fetch's success matters.
 */
package tv.vhx.home

import io.reactivex.functions.Function
import tv.vhx.api.models.collection.Collection
import tv.vhx.collection.CollectionFragment

internal class CollectionFragmentMapper(
        private val collectionId: Long
) : Function<Collection, CollectionFragment> {
    override fun apply(collection: Collection): CollectionFragment {
        return CollectionFragment.newInstance(collectionId)
    }
}
