/*
 * Rx filter that lets through only offline videos that are completed and carry DRM.
 */
package tv.vhx.video

import io.reactivex.functions.Predicate
import tv.vhx.api.models.video.OfflineVideo

object CompletedDrmPredicate : Predicate<OfflineVideo> {
    override fun test(it: OfflineVideo): Boolean {
        return (
                it.isCompleted &&
                        it.hasDrm()
                )
    }
}
