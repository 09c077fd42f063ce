package tv.vhx.video

import android.view.View
import tv.vhx.extension.removeFromParent

/**
 * Runnable that removes a given view from its parent.
 */
internal class RemoveViewAction(private val view: View) : Runnable {
    /**
     * Used as an animation end action, after the fade finishes.
     */
    override fun run() {
        view.removeFromParent()
    }
}
