/*
 * Adds View animation helpers: one wraps a per-frame callback in an Animation, two fade alpha with
 * the platform property animator.
 */
package tv.vhx.extension

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation

/**
 * An extensions to view animations.
 */

fun View.animate(block: (v: View, interpolatedTime: Float) -> Unit) : Animation {
    // Nothing starts here; the caller runs it, and block gets interpolated progress each frame.
    return object : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            block(this@animate, interpolatedTime)
        }
    }
}

fun View.fadeIn(duration : Long = 300,
                endAction: (v: View) -> Unit = {}) {
    // This no-argument animate() is the platform's, and the fade starts from the current alpha.
    this.animate()
        .alpha(1f)
        .setDuration(duration)
        .withStartAction { this.visibility = View.VISIBLE }
        .withEndAction { endAction(this) }
        .start()
}

fun View.fadeOut(duration : Long = 300,
                 endAction : (v: View) -> Unit
                        = ({ v -> v.visibility = View.INVISIBLE })) {
    // A custom endAction replaces the default, so the view stays visible unless it hides itself.
    this.animate()
        .alpha(0f)
        .setDuration(duration)
        .withEndAction { endAction(this) }
        .start()
}
