/*
 * Forwards player-container clicks to the fragment. The clicked view is disabled first and
 * re-enabled after 1000 ms, so extra taps in that second are dropped.
 */
package tv.vhx.video

import android.view.View
import java.util.concurrent.TimeUnit

class PlayerContainerClickListener(
    private val clickView: View,
    private val fragment: VideoDetailFragment
): View.OnClickListener {
    override fun onClick(view: View) {
        clickView.isEnabled = false
        clickView.postDelayed(Runnable {
            clickView.isEnabled = true
        }, TimeUnit.SECONDS.toMillis(1))

        fragment.onPlayerContainerClicked()
    }
}
