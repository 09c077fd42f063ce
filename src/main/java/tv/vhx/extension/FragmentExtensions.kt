package tv.vhx.extension

import android.os.Build
import android.support.v4.app.Fragment
import android.view.View
import android.view.ViewTreeObserver

/** Starts the fragment's postponed enter transition once [sharedElement] is about to be drawn. */
fun Fragment.scheduleStartPostponedTransition(sharedElement: View) {
    sharedElement.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
            sharedElement.viewTreeObserver.removeOnPreDrawListener(this)
            startPostponedEnterTransition()
            return true
        }
    })
}

fun Fragment.isInPictureInPictureMode(): Boolean =
        Build.VERSION.SDK_INT >= 24 && activity?.isInPictureInPictureMode == true
