/*
 * Calls showToast from a background thread. join waits until the call has returned, and idling the
 * main looper then runs what it posted, so the app-name toast can be read.
 */
package tv.vhx

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VHXApplicationTest {

    @Test
    fun showToastPostsTheStringResourceOnTheMainThread() {
        Thread { VHXApplication.showToast(R.string.app_name) }.apply { start(); join() }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Example Channel", ShadowToast.getTextOfLatestToast())
    }
}
