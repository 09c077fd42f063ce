/*
 * Predicate returning true only for VideoDetailFragment instances; null and every other value give
 * false.
 */
package tv.vhx.home

import tv.vhx.video.VideoDetailFragment

internal object IsVideoDetailFragment : (Any?) -> Boolean {

    override fun invoke(obj: Any?): Boolean {
        return obj is VideoDetailFragment
    }

}
