package tv.vhx.video

/**
 * Runnable that registers the cinematic fade listener and enters fullscreen.
 */
internal class FullscreenEnterAction(val outer: StartPlayerAction) : Runnable {
    override fun run() {
        // The listener is added before entering fullscreen so the resulting change is caught.
        outer.fragment.vhxFullscreenBehavior.addOnFullscreenStateChangedListener(FullscreenChangeListener(this))
        outer.fragment.player?.enterFullscreen()
    }
}
