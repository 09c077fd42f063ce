package tv.vhx

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import tv.vhx.home.HomeActivity
import tv.vhx.tablet.HomeTabletActivity
import tv.vhx.tv.browse.TvBrowseActivity
import tv.vhx.util.Device
import tv.vhx.util.SizeHelper

/**
 * The launcher entry: opens the home screen for the device (TV browse, tablet or phone home),
 * handing on the launch intent's data and extras.
 */
class LauncherActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val target = when {
            Device.type == Device.Type.TV -> TvBrowseActivity::class.java
            SizeHelper.isTablet(this) -> HomeTabletActivity::class.java
            else -> HomeActivity::class.java
        }
        startActivity(Intent(intent).setClass(this, target))
        finish()
    }
}
