/*
 * Hosts TvBrowseFragment on a black window with a splash overlay. onCreate hides the splash at
 * once after sign-out, or otherwise fades it out after a delay. It also schedules a subscription
 * check on the main looper two seconds later and sends non-TV devices to LauncherActivity. onPause
 * drops every pending callback, so a pause inside that window cancels the check, and the shown
 * code does not schedule it again. onDestroy releases the subscription handler created by the
 * check.
 */
package tv.vhx.tv.browse

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.view.View

import tv.vhx.LauncherActivity
import tv.vhx.R
import tv.vhx.api.subscription.SubscriptionManager
import tv.vhx.inapp.GooglePlaySubscriptionHandler
import tv.vhx.tv.utils.BaseTvActivity
import tv.vhx.util.Device

class TvBrowseActivity : BaseTvActivity<TvBrowseFragment>() {
    private var googlePlaySubscriptionHandler: GooglePlaySubscriptionHandler? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun instantiateContentFragment(): TvBrowseFragment {
        return TvBrowseFragment()
    }

    override val layoutContentId: Int
        get() {
            return R.layout.tv_main
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.setBackgroundDrawable(ColorDrawable(Color.BLACK))

        val fromSignOut = intent.getBooleanExtra(FROM_SIGN_OUT_EXTRA, false)
        if (fromSignOut) {
            findViewById<View>(R.id.splashscreen).alpha = 0f
        } else {
            // The fade starts after 2000 ms and runs for 400 ms.
            findViewById<View>(R.id.splashscreen).animate()
                .alpha(0.0f)
                .setStartDelay(2000)
                .duration = 400
        }

        mainHandler.postDelayed({ checkSubscription() }, 2000)

        if (Device.type != Device.Type.TV) {
            val intent = Intent(this@TvBrowseActivity, LauncherActivity::class.java)
            this@TvBrowseActivity.startActivity(intent)
            finish()
        }
    }


    override fun onPause() {
        super.onPause()
        // A null token removes every queued callback and message, including the pending
        // subscription check.
        mainHandler.removeCallbacksAndMessages(null)
    }

    override fun onDestroy() {
        googlePlaySubscriptionHandler?.onDestroy()
        super.onDestroy()
    }

    private fun checkSubscription() {
        googlePlaySubscriptionHandler = GooglePlaySubscriptionHandler(this)
        val subscriptionManager = googlePlaySubscriptionHandler?.let { SubscriptionManager(this, it) }
        // The result callback is empty. The returned disposable is kept in compositeDisposable.
        subscriptionManager?.isSubscriber {}?.let(compositeDisposable::add)
    }

    companion object {
        const val FROM_SIGN_OUT_EXTRA = "fromSignOut"

        /**
         * The dialog is not cancelable by default, and its positive button goes to
         * SignOutDialogListener. With cancelButton true it becomes cancelable and gains a Cancel
         * button whose null listener just dismisses it.
         */
        fun openSignOutDialog(activity: TvBrowseActivity, title: Int, message: Int, cancelButton: Boolean) {
            val builder = AlertDialog.Builder(activity, R.style.DarkDialog)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.info_dialog_dismiss, SignOutDialogListener(activity))
            if (cancelButton) builder.setCancelable(true)
                .setNegativeButton(R.string.dialog_cancel, null)
            builder.show()
        }
    }
}
