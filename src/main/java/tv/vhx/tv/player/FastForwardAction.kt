package tv.vhx.tv.player

/**
 * Stateless singleton, so one shared instance serves every fragment.
 */
internal object FastForwardAction : (TvPlaybackFragment) -> Unit {
    override fun invoke(fragment: TvPlaybackFragment) {
        fragment.fastForward()
    }
}
