/*
 * Extension helpers for AppCompatSeekBar: a split-track property that is safe on any API level, a
 * one-time vertical centering on the first layout, and showing or hiding the thumb through its
 * alpha.
 */
package tv.vhx.extension

import android.annotation.TargetApi
import android.os.Build
import android.support.v7.widget.AppCompatSeekBar
import android.view.View

inline var AppCompatSeekBar.appCompatSplitTrack: Boolean
    @TargetApi(21)
    get() = if (Build.VERSION.SDK_INT >= 21) splitTrack else false
    @TargetApi(21)
    set(splitTrack) {
        if (Build.VERSION.SDK_INT >= 21) this.splitTrack = splitTrack
    }

inline fun AppCompatSeekBar.centerAlignSeekBar() {
    addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
        // On the first layout, moves the bar up by half its height, so its old y becomes its
        // vertical centre, e.g. y 100 with height 40 gives 80.
        override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            (v)?.y = (v?.y ?: 0F) - ((v?.height ?: 0) / 2F)
            // Removing the listener keeps the shift to one pass; later layouts would otherwise
            // keep moving the bar up.
            removeOnLayoutChangeListener(this)
        }
    })
}

fun AppCompatSeekBar.hideThumb() {
    // Alpha 0 hides the drawable while leaving it in place; showThumb restores full opacity with
    // 255.
    thumb?.alpha = 0
}

fun AppCompatSeekBar.showThumb() {
    thumb?.alpha = 255
}
