package tv.vhx.tv

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import io.reactivex.disposables.CompositeDisposable
import tv.vhx.VHXApplication
import tv.vhx.tv.browse.TvBrowseActivity
import tv.vhx.util.AuthenticationObserver

/**
 * Base of every TV screen: holds the screen's subscriptions, tells the AuthenticationObserver
 * fragments when the sign-in state changed while the screen was in the background, and signs out.
 */
open class TvActivity : FragmentActivity() {

    val compositeDisposable = CompositeDisposable()

    private var wasLoggedIn = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wasLoggedIn = VHXApplication.preferences.isLoggedIn
    }

    override fun onResume() {
        super.onResume()
        val isLoggedIn = VHXApplication.preferences.isLoggedIn
        if (isLoggedIn != wasLoggedIn) {
            wasLoggedIn = isLoggedIn
            supportFragmentManager.fragments.filterIsInstance<AuthenticationObserver>()
                    .forEach { it.onAuthenticateStateChanged(isLoggedIn) }
        }
    }

    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }

    /**
     * Clears the session and opens the browse screen again as a new task, without its splash.
     */
    fun signOut() {
        VHXApplication.signOut()
        startActivity(Intent(this, TvBrowseActivity::class.java)
                .putExtra(TvBrowseActivity.FROM_SIGN_OUT_EXTRA, true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }
}
