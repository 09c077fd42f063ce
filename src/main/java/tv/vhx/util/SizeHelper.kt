/*
 * Screen-size helpers that read a context's resources. The smaller and bigger dimensions ignore
 * orientation, so a 1080x1920 screen gives 1080 and 1920 either way.
 */
package tv.vhx.util

import android.content.Context
import android.util.TypedValue
import tv.vhx.VHXApplication

object SizeHelper {
    fun isTablet(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600

    fun getSmallerScreenDimension(context: Context?): Int {
        // A null context falls back to the application context.
        val metrics = (context ?: VHXApplication.context).resources.displayMetrics
        return Math.min(metrics.widthPixels, metrics.heightPixels)
    }

    fun getBiggerScreenDimension(context: Context): Int {
        val metrics = context.resources.displayMetrics
        return Math.max(metrics.widthPixels, metrics.heightPixels)
    }

    /**
     * toInt truncates, so 10.5 dp at density 1.5 is 15.75 px and becomes 15.
     */
    fun getPixels(context: Context, dp: Float): Int =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()
}
