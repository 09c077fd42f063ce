/*
 * On both entering and leaving fullscreen, the activity changes are applied first and the base
 * FullscreenBehavior runs after them. With no ownerActivity set, only the base behaviour runs.
 * Orientation changes only when keepOrientation is false.
 */
package tv.vhx.video.playback

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.View
import com.valrebex.player.core.FullscreenBehavior
import tv.vhx.util.Device

/**
 * Fullscreen for the video screen: turns the owner activity to landscape (unless [keepOrientation])
 * and hides the system bars; leaving restores portrait on phones and the system bars.
 */
class VHXFullscreenBehavior(private val keepOrientation: Boolean) : FullscreenBehavior() {

    var ownerActivity: Activity? = null

    companion object {
        /**
         * The layout flags lay content out under the system bars, and the hide flags remove the
         * bars. Immersive sticky lets a swipe show the bars briefly without leaving fullscreen.
         * The activity argument is not read.
         */
        @JvmStatic
        fun getSystemUiFullscreenFlags(activity: Activity): Int =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    override fun enterFullscreen() {
        ownerActivity?.let { activity ->
            if (!keepOrientation) activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            activity.window?.decorView?.systemUiVisibility = getSystemUiFullscreenFlags(activity)
        }
        super.enterFullscreen()
    }

    override fun exitFullscreen() {
        ownerActivity?.let { activity ->
            if (!keepOrientation) {
                // On exit, tablets get free rotation back and phones are held in portrait.
                activity.requestedOrientation = if (Device.type == Device.Type.TABLET) {
                    ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                } else {
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            }
            activity.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        }
        super.exitFullscreen()
    }
}
