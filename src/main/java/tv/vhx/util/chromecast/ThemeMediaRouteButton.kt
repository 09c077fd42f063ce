package tv.vhx.util.chromecast

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.app.MediaRouteButton
import android.util.AttributeSet

/** The cast button, tinted to the bar it sits on. */
class ThemeMediaRouteButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : MediaRouteButton(context, attrs) {

    fun setTintColor(color: Int) {
        val drawable = ContextCompat.getDrawable(context, tv.vhx.R.drawable.mr_button_dark) ?: return
        val tinted = DrawableCompat.wrap(drawable.mutate())
        DrawableCompat.setTint(tinted, color)
        setRemoteIndicatorDrawable(tinted)
    }
}
