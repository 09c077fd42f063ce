package tv.vhx

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import tv.vhx.home.HomeActivity
import tv.vhx.tablet.HomeTabletActivity
import tv.vhx.util.Device
import tv.vhx.util.SizeHelper

/**
 * The launcher entry: opens the home screen for the device (TV browse, tablet or phone home),
 * handing on the launch intent's data and extras.
 */
class LauncherActivity : Activity() {

    private companion object {
        /** The leanback home (tv.vhx.tv), named so this entry does not need the TV screens. */
        const val TV_BROWSE_ACTIVITY = "tv.vhx.tv.browse.TvBrowseActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val target = when {
            Device.type == Device.Type.TV -> TV_BROWSE_ACTIVITY
            SizeHelper.isTablet(this) -> HomeTabletActivity::class.java.name
            else -> HomeActivity::class.java.name
        }
        startActivity(Intent(intent).setClassName(this, target))
        finish()
    }
}
