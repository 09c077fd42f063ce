package tv.vhx.ui.subscription.utils

import android.annotation.SuppressLint
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import tv.vhx.extension.hideKeyboard

/**
 * A touch on this view outside every one of [views] closes the keyboard and clears their focus.
 */
@SuppressLint("ClickableViewAccessibility")
fun View.dismissKeyboardOnTouchFor(views: List<View?>) {
    setOnTouchListener { _, event ->
        if (event.action == MotionEvent.ACTION_DOWN) {
            val rect = Rect()
            val outside = views.filterNotNull().none { view ->
                view.getGlobalVisibleRect(rect) && rect.contains(event.rawX.toInt(), event.rawY.toInt())
            }
            if (outside) {
                views.filterNotNull().forEach {
                    it.clearFocus()
                    it.hideKeyboard()
                }
            }
        }
        false
    }
}
