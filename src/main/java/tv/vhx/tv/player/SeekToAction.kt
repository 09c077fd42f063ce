/*
 * Seeks the TvPlaybackFragment it is applied to, to a stored position.
 */
package tv.vhx.tv.player

internal class SeekToAction(private val pos: Long) : (TvPlaybackFragment) -> Unit {
    override fun invoke(fragment: TvPlaybackFragment) {
        fragment.seekTo(pos)
    }
}
