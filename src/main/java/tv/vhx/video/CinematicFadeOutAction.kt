package tv.vhx.video

import android.view.View

/**
 * Runnable that fades the given view out and removes it from its parent.
 */
internal class CinematicFadeOutAction(private val view: View) : Runnable {
    /**
     * The view is detached only after the 300 ms fade completes.
     */
    override fun run() {
        view.animate()
            .alpha(0f)
            .setDuration(300)
            .withEndAction(RemoveViewAction(view))
            .start()
    }
}
