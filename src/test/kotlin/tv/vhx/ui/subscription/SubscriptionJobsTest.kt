package tv.vhx.ui.subscription

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.vending.billing.BillingStandInService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.home.HomeActivity
import tv.vhx.inapp.bindBillingStandIn
import tv.vhx.testing.TestServer
import tv.vhx.testing.TestServer.waitUntil
import tv.vhx.ui.subscription.utils.IconDescriptionButton
import tv.vhx.ui.subscription.utils.InfoActionBox
import tv.vhx.ui.subscription.utils.LineEditText
import tv.vhx.util.Branded
import tv.vhx.video.VideoDetailFragment
import java.time.Duration

/**
 * Sign in, new account, magic link, subscribe and restore, from the subscription gate the home
 * screen opens at launch for a signed-out user, against the stand-in server and the (unpaid)
 * billing stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class SubscriptionJobsTest {

    /**
     * Built fresh in setUp; every helper looks up its views through this activity.
     */
    private lateinit var home: HomeActivity
    private lateinit var billing: BillingStandInService

    @Before
    fun setUp() {
        TestServer.setUp()
        billing = bindBillingStandIn(RuntimeEnvironment.getApplication())
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        later(2000) // the gate opens 1.5 s after the home screen resumes
        waitUntil { step() is StartStepView }
    }

    /**
     * Only moves the main looper's clock, running posts that fall due within ms; work on other
     * threads is not advanced by it.
     */
    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Steps stack as children of the content view, so the visible child latest in child order is
     * the current one. For example, [start GONE, sign-in VISIBLE] yields the sign-in step. The
     * result is null when the content view is no longer found, which signIn reads as the gate
     * having closed.
     */
    private fun step(): View? = home.findViewById<ViewGroup>(R.id.subscription_fragment_content)?.let { content ->
        (0 until content.childCount).map { content.getChildAt(it) }.lastOrNull { it.visibility == View.VISIBLE }
    }

    private fun tap(id: Int) {
        later(1100) // buttons lock for a second after a tap
        // The id is looked up inside the current step only, so it must belong to the visible step;
        // with no step the !! throws.
        step()!!.findViewById<View>(id).performClick()
    }

    /**
     * Text is set on the inner EditText so the step's text listeners react as to typing; for
     * instance, an invalid address leaves continue disabled.
     */
    private fun type(id: Int, text: String) = step()!!.findViewById<LineEditText>(id).editText.setText(text)

    /**
     * Only a dialog still showing counts, so an earlier dismissed dialog gives null.
     * android.R.id.message is the standard message view of an alert dialog.
     */
    private fun dialogMessage(): String? =
        (ShadowDialog.getLatestDialog() as Dialog?)?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    private fun string(id: Int, vararg args: Any) = home.getString(id, *args)

    /**
     * Ends right after tapping continue; which step follows depends on what the server says about
     * the email.
     */
    private fun toEmailStep(email: String) {
        tap(R.id.start_sign_in_button)
        waitUntil { step() is SignInStepView }
        type(R.id.signin_email, email)
        tap(R.id.signin_continue)
    }

    private fun signIn(email: String) {
        toEmailStep(email)
        waitUntil { step() is SignInPasswordStepView }
        type(R.id.sign_in_password_field, "secret123")
        tap(R.id.sign_in_password_continue)
        waitUntil { step() is SuccessStepView }
        Thread.sleep(500) // home ignores a back press within 500 ms (wall clock) of a fragment commit
        later(3500) // the success message stays 3 s, then the gate closes
        // A null step means the subscription content is gone from the activity, so the gate has
        // closed.
        waitUntil { step() == null }
    }

    /** Plans from Google Play, then a new account for the monthly plan, up to its confirm step. */
    private fun toConfirmStep() {
        tap(R.id.start_subscribe_button)
        // The monthly button turns visible only once plans have come back from billing, so the
        // step's class alone is not enough.
        waitUntil { step() is PlansStepView && step()!!.findViewById<View>(R.id.subscription_plans_monthly_button).visibility == View.VISIBLE }
        val yearly = step()!!.findViewById<IconDescriptionButton>(R.id.subscription_plans_yearly_button)
        assertEquals(View.VISIBLE, yearly.visibility)
        assertEquals(BillingStandInService.YEARLY_SKU, yearly.tag)

        tap(R.id.subscription_plans_monthly_button)
        waitUntil { step() is NewAccountStepView }
        type(R.id.new_account_name, "Dee")
        type(R.id.new_account_email, "dee@example.com")
        type(R.id.new_account_password, "secret123")
        tap(R.id.new_account_create_button)
        waitUntil { step() is ConfirmAccountStepView }
        // The confirm step's info box shows the address just used to create the account.
        assertEquals("dee@example.com", step()!!.findViewById<InfoActionBox>(R.id.subscription_confirm_account_info_box).title)
    }

    @Test
    fun signInWithPasswordClosesTheLaunchGate() {
        signIn("ada@example.com")
        assertTrue(VHXApplication.preferences.isLoggedIn())
    }

    @Test
    fun wrongPasswordShowsItsToast() {
        toEmailStep("ada@example.com")
        waitUntil { step() is SignInPasswordStepView }
        type(R.id.sign_in_password_field, "not-it")
        tap(R.id.sign_in_password_continue)
        // Polled because the server's answer is delivered asynchronously.
        waitUntil { ShadowToast.getTextOfLatestToast() == string(R.string.wrong_password) }
        later(500)
        assertNull(dialogMessage()) // reported once, by the toast alone
        assertTrue(step() is SignInPasswordStepView)
        assertFalse(VHXApplication.preferences.isLoggedIn())
    }

    @Test
    fun unknownEmailShowsItsMessageAndAnInvalidOneCannotContinue() {
        tap(R.id.start_sign_in_button)
        waitUntil { step() is SignInStepView }
        type(R.id.signin_email, "not an email")
        // An invalid address disables continue before any tap is tried.
        assertFalse(step()!!.findViewById<View>(R.id.signin_continue).isEnabled)
        type(R.id.signin_email, "nobody@example.com")
        tap(R.id.signin_continue)
        waitUntil { ShadowToast.getTextOfLatestToast() == string(R.string.subscription_not_subscribed) }
        assertTrue(step() is SignInStepView)
    }

    @Test
    fun magicLinkIsPendingUntilConfirmed() {
        toEmailStep("cy@example.com")
        waitUntil { step() is SignInPasswordStepView }
        tap(R.id.sign_in_password_magic_link_button)
        waitUntil { step() is MagicLinkStepView }
        Thread.sleep(1000) // the first status poll answers "pending"
        // A short clock step delivers whatever the pending poll posted to the main looper.
        later(100)
        assertTrue(step() is MagicLinkStepView)
        assertFalse(VHXApplication.preferences.isLoggedIn())

        // The admin endpoint marks the link confirmed on the server; 200 means it took.
        assertEquals(200, TestServer.admin("/admin/magic_links/confirm?email=cy@example.com"))
        // The step learns of the confirmation only by polling, hence the longer 12 s allowance.
        waitUntil(12000) { step() is SuccessStepView }
        assertTrue(VHXApplication.preferences.isLoggedIn())
    }

    @Test
    fun plansComeFromGooglePlayAndAnUnpaidBuyFails() {
        toConfirmStep()
        // The store account cannot pay: the purchase fails and says so, offering a retry.
        tap(R.id.subscription_confirm_subscribe_button)
        waitUntil { dialogMessage() == string(R.string.subscription_purchase_fail) }
        assertFalse(VHXApplication.preferences.isLoggedIn())
    }

    @Test
    fun cancellingTheStorePurchaseScreenIsNoFailure() {
        billing.offerPurchaseScreen()
        toConfirmStep()
        tap(R.id.subscription_confirm_subscribe_button)
        // The request is recorded on the activity's shadow once the app asks to start the store
        // screen.
        waitUntil { shadowOf(home).lastIntentSenderRequest != null }
        // The user backs out of the store's purchase screen.
        shadowOf(home).callOnActivityResult(shadowOf(home).lastIntentSenderRequest.requestCode, Activity.RESULT_CANCELED, null)
        later(500)
        // A cancel brings no failure dialog, and the confirm step stays put with its loading state
        // cleared.
        assertNull(dialogMessage())
        assertTrue(step() is ConfirmAccountStepView)
        assertFalse((step() as ConfirmAccountStepView).isLoading)
        assertFalse(VHXApplication.preferences.isLoggedIn())
    }

    @Test
    fun newAccountWithATakenEmailSaysSo() {
        tap(R.id.start_subscribe_button)
        waitUntil { step() is PlansStepView && step()!!.findViewById<View>(R.id.subscription_plans_monthly_button).visibility == View.VISIBLE }
        tap(R.id.subscription_plans_monthly_button)
        waitUntil { step() is NewAccountStepView }
        // Nothing typed yet: the email field's error line (its third child) stays hidden.
        assertEquals(View.GONE, step()!!.findViewById<LineEditText>(R.id.new_account_email).getChildAt(2).visibility)
        type(R.id.new_account_name, "Ada")
        type(R.id.new_account_email, "ada@example.com")
        type(R.id.new_account_password, "secret123")
        tap(R.id.new_account_create_button)
        // A taken email leads back to the password step for that account.
        waitUntil { step() is SignInPasswordStepView }
        // Formatting with an empty argument and trimming trailing dots leaves the message without
        // the address and final punctuation. startsWith then holds whatever address the app
        // inserts, provided it ends the message.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(string(R.string.subscription_account_exists, "").trimEnd('.')))
    }

    @Test
    fun restoreFindsNoPurchase() {
        tap(R.id.start_restore_button)
        waitUntil { dialogMessage() == string(R.string.subscription_restore_fail) }
    }

    @Test
    fun aLapsedCustomerIsOfferedTheRenewPlans() {
        // This account signs in but has lapsed, so playing a video sends it back to the gate.
        signIn("brook@example.com")
        home.navigateToFragment(VideoDetailFragment.newInstance(1), "1")
        waitUntil { home.supportFragmentManager.findFragmentByTag("1")?.view != null }
        home.findViewById<View>(R.id.video_player_container).performClick() // play
        // Gives the play tap's posted work time before polling for the plans step.
        later(1000)
        waitUntil { step() is PlansStepView }
        // The plans step shows the renew title with the brand name, not the first-time title.
        assertEquals(home.getString(R.string.subscription_renew_title, Branded.name), (step() as PlansStepView).titleTextView.text.toString())
    }
}
