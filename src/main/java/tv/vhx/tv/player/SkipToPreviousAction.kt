/*
 * Invokes skipToPrevious on the TvPlaybackFragment it is applied to.
 */
package tv.vhx.tv.player

internal object SkipToPreviousAction : (TvPlaybackFragment) -> Unit {
    override fun invoke(fragment: TvPlaybackFragment) {
        fragment.skipToPrevious()
    }
}
