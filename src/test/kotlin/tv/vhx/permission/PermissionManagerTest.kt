/*
 * Checks PermissionManager's playback grant against the local API server. signedInAs stores a
 * token and email in VHXApplication.preferences, asks updatePermissionStatus for a fresh status,
 * and waits on background work until the callback fires. The tests then compare the reported grant
 * and hasPermission for a subscribed account, a lapsed one, an unknown one and a signed-out
 * session, with paid and free videos.
 */
package tv.vhx.permission

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import tv.vhx.VHXApplication
import tv.vhx.api.models.authentication.OAuthToken
import tv.vhx.api.models.video.Video
import tv.vhx.testing.TestServer

@RunWith(RobolectricTestRunner::class)
class PermissionManagerTest {

    /**
     * Built on first use, after setUp has pointed the app at the reset server; JUnit makes a fresh
     * test instance, so a fresh activity, for each test.
     */
    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    @Before
    fun setUp() {
        // Reseeds the server so one test's sign-in never carries into the next.
        TestServer.setUp()
    }

    private fun signedInAs(email: String): Boolean? {
        VHXApplication.preferences.privateOAuthToken = OAuthToken(accessToken = "token")
        VHXApplication.preferences.userEmail = email
        var granted: Boolean? = null
        PermissionManager.updatePermissionStatus(activity) { granted = it }
        // granted stays null until the callback runs; waitUntil idles the main looper meanwhile
        // and fails after its default 20 s.
        TestServer.waitUntil { granted != null }
        return granted
    }

    @Test
    fun playbackIsGrantedToASubscriberOnly() {
        assertEquals(true, signedInAs("ada@example.com"))
        assertEquals(true, PermissionManager.hasPermission(Video(id = 1)))

        assertEquals(false, signedInAs("brook@example.com"))
        assertFalse(PermissionManager.hasPermission(Video(id = 1)))
        // A free video is granted even though the lapsed account's status is false.
        assertEquals(true, PermissionManager.hasPermission(Video(id = 1, isFree = true)))
    }

    @Test
    fun signedOutOrUnknownUsersAreRefused() {
        assertEquals(true, signedInAs("ada@example.com"))
        VHXApplication.signOut()
        var granted: Boolean? = null
        PermissionManager.updatePermissionStatus(activity) { granted = it }
        // No wait here: signed out, the callback is expected to have run during the call itself.
        assertEquals(false, granted)

        assertEquals(false, signedInAs("nobody@example.com"))
    }
}
