package tv.vhx.util.ui.theme

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.annotation.AttrRes
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.ColorUtils
import android.support.v4.graphics.drawable.DrawableCompat
import android.util.TypedValue
import android.view.View
import tv.vhx.R
import tv.vhx.VHXApplication

/** Colours and drawables of the current theme (attributes in res/values/attrs_core.xml). */
object ThemeManager {

    private fun resolve(context: Context?, @AttrRes attr: Int): TypedValue {
        val value = TypedValue()
        (context ?: VHXApplication.context).theme.resolveAttribute(attr, value, true)
        return value
    }

    /** The resource id of the drawable the attribute names. */
    fun getAttributeDrawable(context: Context, @AttrRes attr: Int): Int = resolve(context, attr).resourceId

    /** The resource id of the dimension the attribute names. */
    fun getAttributeDimension(context: Context?, @AttrRes attr: Int): Int = resolve(context, attr).resourceId

    fun getAttributeColor(context: Context, @AttrRes attr: Int): Int = color(context, attr)

    private fun color(context: Context?, @AttrRes attr: Int): Int {
        val value = resolve(context, attr)
        return when {
            value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT -> value.data
            value.resourceId != 0 -> ContextCompat.getColor(context ?: VHXApplication.context, value.resourceId)
            else -> Color.BLACK
        }
    }

    /** Black or white, whichever reads better on [backgroundColor]. */
    fun getTextColor(backgroundColor: Int): Int =
            if (ColorUtils.calculateLuminance(backgroundColor or 0xFF000000.toInt()) > 0.5) Color.BLACK else Color.WHITE

    fun getActionBarColor(context: Context): Int = color(context, R.attr.colorPrimary)

    /** The action bar's text colour at medium (70 %) opacity, for icons. */
    fun getActionBarTintColor(context: Context?): Int =
            ColorUtils.setAlphaComponent(getTextColor(color(context, R.attr.colorPrimary)), 0xB3)

    fun getAccentColor(context: Context?): Int = color(context, R.attr.colorAccent)

    fun getTintedDrawable(context: Context, @DrawableRes id: Int, color: Int): Drawable? {
        val drawable = ContextCompat.getDrawable(context, id) ?: return null
        return DrawableCompat.wrap(drawable.mutate()).also { DrawableCompat.setTint(it, color) }
    }

    @DrawableRes
    fun getPlaceholderDrawable(context: Context): Int = R.drawable.thumbnail_placeholder

    /** Light status bar icons on dark bars and dark icons on light ones. */
    fun getThemeStatusBarFlags(activity: Activity?): Int {
        if (activity == null || Build.VERSION.SDK_INT < 23) return 0
        val barColor = color(activity, R.attr.colorPrimaryDark)
        return if (getTextColor(barColor) == Color.BLACK) View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else 0
    }

    /** The TV details theme that keeps text readable on the brand's accent colour. */
    fun getTvDetailsThemeBasedOnLuminosity(context: Context): Int =
            if (getTextColor(getAccentColor(context)) == Color.BLACK) R.style.TvDetailsTheme_Light else R.style.TvDetailsTheme_Dark
}
