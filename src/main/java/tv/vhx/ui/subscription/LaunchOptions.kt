/*
 * Launch settings; defaults: start not skipped, FADE animation.
 */
package tv.vhx.ui.subscription

data class LaunchOptions constructor(
        val skipStart: Boolean = false,
        val launchAnimation: LaunchAnimation = LaunchAnimation.FADE)
