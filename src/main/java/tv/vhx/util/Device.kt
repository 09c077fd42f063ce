/*
 * Reports what kind of device the app runs on, along with display and network facts. Each property
 * is recomputed on every read from the application context, its configuration or Build fields, so
 * a value can change between reads.
 */
package tv.vhx.util

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.Build
import tv.vhx.VHXApplication

/** What the app runs on, read from the application's current configuration. */
object Device {

    enum class Type { PHONE, TABLET, TV }

    val type: Type
        get() {
            val context = VHXApplication.context
            val uiMode = context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
            val configuration = context.resources.configuration
            return when {
                // Either source reporting television is enough, and TV is checked before size, so
                // a large TV screen is still TV.
                uiMode?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION ||
                        (configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION -> Type.TV
                // smallestScreenWidthDp does not change with rotation, so a 600x960 dp screen is
                // TABLET in both orientations.
                configuration.smallestScreenWidthDp >= 600 -> Type.TABLET
                else -> Type.PHONE
            }
        }

    val navigationBarHeight: Int
        get() {
            val res = VHXApplication.res
            val id = res.getIdentifier("navigation_bar_height", "dimen", "android")
            // getIdentifier returns 0 when no such resource exists, which gives a height of 0.
            return if (id > 0) res.getDimensionPixelSize(id) else 0
        }

    fun getScreenOrientation(context: Context): Int = context.resources.configuration.orientation

    private val connectivityManager: ConnectivityManager?
        get() = VHXApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    @Suppress("DEPRECATION")
    val hasNetworkAccess: Boolean
        get() = connectivityManager?.activeNetworkInfo?.isConnected == true

    @Suppress("DEPRECATION")
    val isUsingWifi: Boolean
        get() = connectivityManager?.activeNetworkInfo?.let {
            // A Wi-Fi network that is not yet connected gives false.
            it.isConnected && it.type == ConnectivityManager.TYPE_WIFI
        } == true

    val isFireTv: Boolean
        get() = Build.MODEL?.startsWith("AFT") == true

    val isEmulator: Boolean
        get() = Build.FINGERPRINT?.startsWith("generic") == true || Build.MODEL?.contains("Emulator") == true ||
                Build.MODEL?.contains("Android SDK built for") == true
}
