/*
 * Pairs each launch style with four animation resource ids and hands them out as one array.
 */
package tv.vhx.ui.subscription

import tv.vhx.R

enum class LaunchAnimation constructor(
        private val enterAnimationResourceId: Int,
        private val exitAnimationResourceId: Int,
        private val popEnterAnimationResourceId: Int,
        private val popExitAnimationResourceId: Int
) {
    SLIDE(
            R.anim.push_up_in, R.anim.push_down_out,
            R.anim.push_up_in, R.anim.fade_out),
    FADE(
            R.anim.fade_in, R.anim.fade_out,
            R.anim.fade_in, R.anim.fade_out);

    /**
     * A fresh array is built on each read, ordered enter, exit, pop-enter, pop-exit; SLIDE yields
     * push_up_in, push_down_out, push_up_in, fade_out.
     */
    val animationArray: IntArray
        get() {
            return intArrayOf(
                    enterAnimationResourceId,
                    exitAnimationResourceId,
                    popEnterAnimationResourceId,
                    popExitAnimationResourceId
            )
        }
}
