package tv.vhx.ui.subscription

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.home.HomeActivity
import tv.vhx.inapp.bindBillingStandIn
import tv.vhx.testing.TestServer
import tv.vhx.testing.TestServer.waitUntil
import tv.vhx.ui.subscription.utils.LineEditText
import tv.vhx.util.Branded
import android.support.v7.widget.RecyclerView
import tv.vhx.api.models.purchase.Purchase
import tv.vhx.tvod.PurchaseFragment
import tv.vhx.tvod.PurchaseManager
import java.time.Duration

/**
 * The subscription gate of the home screen: shown at launch to a signed-out user, closed by signing
 * in, and offering the renew plans to a customer whose subscription lapsed.
 */
@RunWith(RobolectricTestRunner::class)
class SubscriptionGateTest {

    private lateinit var home: HomeActivity

    @Before
    fun setUp() {
        TestServer.setUp()
        bindBillingStandIn(RuntimeEnvironment.getApplication())
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        later(2000) // the gate opens 1.5 s after the home screen resumes
        waitUntil { step() is StartStepView }
    }

    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun step(): View? = home.findViewById<ViewGroup>(R.id.subscription_fragment_content)?.let { content ->
        (0 until content.childCount).map { content.getChildAt(it) }.lastOrNull { it.visibility == View.VISIBLE }
    }

    private fun tap(id: Int) {
        later(1100)
        step()!!.findViewById<View>(id).performClick()
    }

    private fun signIn(email: String) {
        tap(R.id.start_sign_in_button)
        waitUntil { step() is SignInStepView }
        step()!!.findViewById<LineEditText>(R.id.signin_email).editText.setText(email)
        tap(R.id.signin_continue)
        waitUntil { step() is SignInPasswordStepView }
        step()!!.findViewById<LineEditText>(R.id.sign_in_password_field).editText.setText("secret123")
        tap(R.id.sign_in_password_continue)
        waitUntil { step() is SuccessStepView }
        Thread.sleep(500) // home ignores a back press within 500 ms (wall clock) of a fragment commit
        later(3500) // the success message stays 3 s, then the gate closes
        waitUntil { step() == null }
    }

    @Test
    fun signingInClosesTheLaunchGate() {
        signIn("ada@example.com")
        assertTrue(VHXApplication.preferences.isLoggedIn())
    }

    @Test
    fun aLapsedCustomerIsOfferedTheRenewPlans() {
        signIn("brook@example.com")
        home.launchSubscriptionGateIfNeeded(fromUserAction = true)
        later(1000)
        waitUntil { step() is PlansStepView }
        assertEquals(home.getString(R.string.subscription_renew_title, Branded.name), (step() as PlansStepView).titleTextView.text.toString())
    }

    @Test
    fun purchasesListWhatTheCustomerOwnsAndOpenOneShowsItsVideos() {
        signIn("ada@example.com")
        val purchases = PurchaseManager.getPurchasesCollection().blockingGet().items.items
        val purchase = purchases.single() as Purchase
        home.navigateToFragment(PurchaseFragment.newInstance(purchase.id), purchase.id.toString())
        // The info row, then the purchase's videos
        waitUntil { (home.findViewById<RecyclerView>(R.id.collection_items_view)?.adapter?.itemCount ?: 0) > 1 }
        assertTrue(PurchaseManager.lastPurchaseVideosFetch!!.isNotEmpty())
    }
}
