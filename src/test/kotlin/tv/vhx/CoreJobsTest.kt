/*
 * Robolectric tests for session behaviour. They check that stored preferences read back through a
 * new Preferences instance, that sign-out followed by restart clears the session, and how the
 * sign-in screen handles the endpoint-switch email. Each test writes to the shared
 * VHXApplication.preferences, and its assertions read those same values back.
 */
package tv.vhx

import android.app.Activity
import android.content.Intent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.vhx.api.models.Customer
import tv.vhx.api.models.authentication.OAuthToken
import tv.vhx.home.PhoneScreens
import tv.vhx.testing.TestServer
import tv.vhx.ui.subscription.utils.LineEditText
import tv.vhx.util.SwitchAPIEndpointEmailChecker

@RunWith(RobolectricTestRunner::class)
class CoreJobsTest {

    private val preferences get() = VHXApplication.preferences

    @Test
    fun settingsAndSessionSurviveARestart() {
        // Before anything is written, the base URL is the production one and nobody is signed in.
        assertEquals(SwitchAPIEndpointEmailChecker.PRODUCTION_BASE_URL, preferences.baseUrl)
        assertFalse(preferences.isLoggedIn)

        preferences.baseUrl = "https://api.ott.example/"
        preferences.privateOAuthToken = OAuthToken(accessToken = "token-1")
        preferences.userEmail = "ada@example.com"
        preferences.forceDash = true

        val restarted = Preferences.with(VHXApplication.context)
        // The URL was written with a trailing slash and comes back without it, so the stored value
        // is normalised. The token, email and forceDash values come back unchanged.
        assertEquals("https://api.ott.example", restarted.baseUrl)
        assertTrue(restarted.isLoggedIn)
        assertEquals("token-1", restarted.privateOAuthToken?.accessToken)
        assertEquals("ada@example.com", restarted.getUserEmail(null))
        assertTrue(restarted.forceDash)
    }

    @Test
    fun signOutClearsTheSessionAndRestartsAtTheLauncher() {
        preferences.baseUrl = "https://api.ott.example"
        preferences.privateOAuthToken = OAuthToken(accessToken = "token-1")
        preferences.userEmail = "ada@example.com"
        preferences.customer = Customer(id = 7)
        preferences.isBrowsingEnabled = true
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        // signOut clears the session, and restart starts the launcher and finishes the given
        // activity.
        VHXApplication.signOut()
        VHXApplication.restart(activity)

        assertFalse(preferences.isLoggedIn)
        assertNull(preferences.customer)
        assertNull(preferences.getUserEmail(null))
        assertFalse(preferences.isBrowsingEnabled)
        // The signed-out email is kept as previousEmail, and the chosen endpoint stays in place.
        assertEquals("ada@example.com", preferences.previousEmail)
        assertEquals("https://api.ott.example", preferences.baseUrl)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(LauncherActivityName, started.component?.className)
        // The launcher must start with CLEAR_TASK, so that no screen of the old session stays on
        // the back stack.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theQaEmailAtSignInSwitchesTheEndpointAndSignsOut() {
        val home = PhoneScreens.launch(browsing = false)
        PhoneScreens.idle(2500)
        home.findViewById<View>(R.id.start_sign_in_button).performClick()
        PhoneScreens.idle(1100)
        home.findViewById<LineEditText>(R.id.signin_email).editText.setText("switch.qa@api.endpoint")
        home.findViewById<View>(R.id.signin_continue).performClick()

        // The switch happens after the continue tap, so the test waits for it instead of asserting
        // at once.
        TestServer.waitUntil { VHXApplication.isUsingQaServer }
        assertEquals(SwitchAPIEndpointEmailChecker.QA_BASE_URL, preferences.baseUrl)
        assertFalse(preferences.isLoggedIn)
        assertEquals(LauncherActivityName, shadowOf(home).nextStartedActivity.component?.className)
        // An ordinary address is not the switch address, so check returns null for it.
        assertNull(SwitchAPIEndpointEmailChecker.check("ada@example.com"))
    }

    private companion object {
        const val LauncherActivityName = "tv.vhx.LauncherActivity"
    }
}
