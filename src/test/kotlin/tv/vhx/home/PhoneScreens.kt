package tv.vhx.home

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.vhx.LauncherActivity
import tv.vhx.VHXApplication
import tv.vhx.api.models.subscription.SubscriptionUser
import tv.vhx.api.subscription.SubscriptionManager
import tv.vhx.permission.PermissionManager
import tv.vhx.inapp.bindBillingStandIn
import tv.vhx.testing.TestServer
import java.time.Duration

/**
 * Test support of the phone screens: starts the app from its launcher against the stand-in
 * server, the way a user opens it, and reads what the screen shows.
 */
object PhoneScreens {

    /** Opens the launcher and the home activity it starts; [extras] are the launch intent's. */
    fun launch(browsing: Boolean = true, extras: Intent.() -> Unit = {}): HomeActivity {
        TestServer.setUp()
        bindBillingStandIn(RuntimeEnvironment.getApplication())
        VHXApplication.preferences.isBrowsingEnabled = browsing
        val launch = Intent(Intent.ACTION_MAIN).apply(extras)
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java, launch).setup().get()
        val next = shadowOf(launcher).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val home = Class.forName(next.component!!.className) as Class<out HomeActivity>
        return Robolectric.buildActivity(home, next).setup().visible().get()
    }

    /** Signs [email] in through the app's subscription manager, then tells the home screen. */
    fun signIn(home: HomeActivity, email: String = "ada@example.com") {
        var done = false
        SubscriptionManager(home, home.googlePlaySubscriptionHandler!!)
            .authenticate(SubscriptionUser(email = email, password = "secret123")) { done = true }
        TestServer.waitUntil { done }
        // As the subscription screen does once signed in.
        home.onSubscribeSuccess()
        TestServer.waitUntil { PermissionManager.hasPermission() }
    }

    fun idle(ms: Long) {
        repeat((ms / 100).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    /** Texts of the views shown on screen, top to bottom. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun HomeActivity.shows(text: String): Boolean = texts(window.decorView).any { it.contains(text) }

    fun HomeActivity.waitFor(text: String, timeoutMs: Long = 8000) = TestServer.waitUntil(timeoutMs) { shows(text) }

    /** The fragment on top: the last pushed screen, else the visible tab. */
    fun HomeActivity.topFragment() = supportFragmentManager.run {
        if (backStackEntryCount > 0) findFragmentByTag(getBackStackEntryAt(backStackEntryCount - 1).name) else getVisibleTabFragment()
    }

    /** Taps the view that shows [text]. */
    fun HomeActivity.tap(text: String) {
        fun find(view: View): View? = when {
            !view.isShown -> null
            view is TextView && view.text?.toString() == text -> view
            view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        var target = find(window.decorView) ?: throw AssertionError("no \"$text\" on screen: ${texts(window.decorView)}")
        while (!target.isClickable && target.parent is View) target = target.parent as View
        target.performClick()
        idle(300)
    }
}
