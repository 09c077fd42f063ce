/*
 * Runnable that shows the fragment's play button, but only when autoPlay is off.
 */
package tv.vhx.video

import android.view.View

class ShowPlayButtonRunnable(
    private val fadeInView: View,
    private val setupLambda: SetupViewsLambda): Runnable {
    override fun run() {
        if (!setupLambda.action.fragment.autoPlay) setupLambda.action.fragment.showPlayButton()
    }
}
