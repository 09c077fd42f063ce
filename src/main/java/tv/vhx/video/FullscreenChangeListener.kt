package tv.vhx.video

import com.valrebex.player.core.FullscreenBehavior

/**
 * Fullscreen change listener that fades out the cinematic view
 * (used during fullscreen transition) when entering fullscreen.
 */
internal class FullscreenChangeListener(private val outer: FullscreenEnterAction) : FullscreenBehavior.OnFullscreenStateChangedListener {
    /**
     * Fires on any fullscreen state change. It unregisters itself, so the fade-out is scheduled
     * only once.
     */
    override fun onChange(isFullscreen: Boolean) {
        outer.outer.fragment.cinematicFadeView?.let { cinematicFadeView ->
            cinematicFadeView.postDelayed(CinematicFadeOutAction(cinematicFadeView), 100L)
        }
        outer.outer.fragment.vhxFullscreenBehavior.removeOnFullscreenStateChangedListener(this)
    }
}
