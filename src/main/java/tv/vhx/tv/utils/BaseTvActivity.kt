package tv.vhx.tv.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.support.v17.leanback.app.BackgroundManager
import tv.vhx.util.imaging.ImageHelper

fun BackgroundManager.loadImage(context: Context, url: String?, defaultColor: Int = Color.DKGRAY) {
    // The colour goes on first so the background is filled while the blurred image loads, and
    // stays if loading fails.
    setDrawable(ColorDrawable(defaultColor))

    ImageHelper.loadBlurred(object : ImageHelper.BitmapTarget(context) {
        override fun onBitmapLoaded(bitmapDrawable: Drawable?) {
            // The load may finish after the manager is detached; a null bitmap also leaves the
            // default colour in place.
            if (this@loadImage.isAttached && bitmapDrawable != null) {
                this@loadImage.drawable = bitmapDrawable
            }
        }
    }, url)
}
