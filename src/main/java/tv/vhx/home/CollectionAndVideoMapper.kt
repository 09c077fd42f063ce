/*
 * Maps a fetched collection to a CollectionFragment built only from the stored collection and
 * video ids; the collection value is not read.
 */
package tv.vhx.home

import io.reactivex.functions.Function
import tv.vhx.api.models.collection.Collection
import tv.vhx.collection.CollectionFragment

internal class CollectionAndVideoMapper(
        private val collectionId: Long,
        private val videoId: Long
) : Function<Collection, CollectionFragment> {

    override fun apply(collection: Collection): CollectionFragment {
        return CollectionFragment.newInstance(collectionId, videoId)
    }

}
