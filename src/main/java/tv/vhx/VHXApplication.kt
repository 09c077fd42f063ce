/*
 * Sets up process-wide state at start and exposes it through companion helpers that need no
 * context: the application context, resources, a main-thread handler and Preferences. onCreate
 * fills these first, then starts Branch when a key is set, the foreground tracker,
 * AppReviewManager and the job manager with its download job creator. ForegroundTracker counts
 * started activities and calls foregroundListeners, which BaseFragment joins, on the first start
 * and on the last stop.
 */
package tv.vhx

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.support.annotation.BoolRes
import android.support.annotation.ColorRes
import android.support.annotation.PluralsRes
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import android.widget.Toast
import io.branch.referral.Branch
import com.evernote.android.job.JobManager
import tv.vhx.notifications.review.AppReviewManager
import tv.vhx.util.Branded
import tv.vhx.util.download.DownloadJobCreator
import tv.vhx.util.SwitchAPIEndpointEmailChecker

class VHXApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Assigned first: the lateinit fields throw if they are read before assignment, and the
        // helpers below read them.
        context = applicationContext
        res = resources
        uiHandler = Handler(Looper.getMainLooper())
        preferences = Preferences.with(this)
        // Branch starts only with a non-blank key, so brands without one skip it.
        Branded.getBranchKey().takeIf { it.isNotBlank() }?.let { Branch.getAutoInstance(this, it) }
        registerActivityLifecycleCallbacks(ForegroundTracker)
        AppReviewManager.onAppLaunched()
        JobManager.create(this).addJobCreator(DownloadJobCreator())
    }

    /** Counts started activities and tells [foregroundListeners] when the app enters or leaves the foreground. */
    private object ForegroundTracker : ActivityLifecycleCallbacks {
        private var started = 0

        override fun onActivityStarted(activity: Activity) {
            // Only the move from zero to one reports true. Example: A starts (0 to 1, listeners
            // told true), B starts (2), A stops (1), B stops (0, told false). The list copy lets a
            // listener remove itself while it is being called.
            if (started++ == 0) foregroundListeners.toList().forEach { it(true) }
        }

        override fun onActivityStopped(activity: Activity) {
            // The started check keeps the count from going below zero on a stop that has no
            // matching start.
            if (started > 0 && --started == 0) foregroundListeners.toList().forEach { it(false) }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: android.os.Bundle?) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: android.os.Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var context: Context
            private set

        lateinit var res: Resources
            private set

        lateinit var uiHandler: Handler
            private set

        lateinit var preferences: Preferences
            private set

        /** True once the API endpoint was switched to the QA server (SwitchAPIEndpointEmailChecker). */
        val isUsingQaServer: Boolean
            get() = preferences.baseUrl == SwitchAPIEndpointEmailChecker.QA_BASE_URL

        val iconName: String
            get() = getString(R.string.app_name)

        fun getContentManager() = tv.vhx.video.playback.ViewCountManager

        fun getString(@StringRes id: Int): String = res.getString(id)

        fun getQuantityString(format: String, quantity: Int, @PluralsRes id: Int): String =
                String.format(format, quantity, res.getQuantityString(id, quantity))

        fun getColor(@ColorRes id: Int): Int = ContextCompat.getColor(context, id)

        fun getBoolean(@BoolRes id: Int): Boolean = res.getBoolean(id)

        fun showToast(@StringRes id: Int) = showToast(getString(id))

        fun showToast(text: String) {
            // Posted to the main thread, so it may be called from any thread.
            uiHandler.post { Toast.makeText(context, text, Toast.LENGTH_SHORT).show() }
        }

        /** Told true when the app comes to the foreground and false when it leaves it. */
        internal val foregroundListeners = mutableSetOf<(Boolean) -> Unit>()

        /** Opens the user's email app on a message to the brand's support address. */
        fun openFeedbackEmailIntent() {
            // NEW_TASK is needed because the activity is started from the application context, not
            // from an activity.
            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Branded.supportEmail))
                    .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_email_subject))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // When no app handles mailto, the user gets a toast instead of a crash.
                showToast(R.string.feedback_no_email_app)
            }
        }

        /** Forgets the signed-in user: the stored session is removed (the email is kept as the previous one). */
        fun signOut() {
            preferences.clearSession()
        }

        /** Starts the app again from its launcher activity, on a new task. */
        fun restart(activity: Activity) {
            // Returns without restarting when the package has no launch intent; CLEAR_TASK drops
            // the existing task so the back stack starts empty, and the calling activity is
            // finished.
            val intent = activity.packageManager.getLaunchIntentForPackage(activity.packageName) ?: return
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            activity.startActivity(intent)
            activity.finish()
        }
    }
}
