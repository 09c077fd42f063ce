/*
 * Shows who is signed in on the profile tab and wires its one button to sign out or to the sign-in
 * gate. update reads the preferences each time the view is created and each time the fragment is
 * shown again, so the text follows a sign-in or sign-out made while the tab was hidden.
 */
package tv.vhx.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import tv.vhx.BaseFragment
import tv.vhx.R
import tv.vhx.VHXApplication

/**
 * The Profile tab: who is signed in, with sign out (through HomeActivity.signOutPressed) or, for
 * a signed-out user, sign in (the subscription gate).
 */
class ProfileFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_profile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        update(view)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // view is null before onCreateView has run or after the view is destroyed, so update is
        // then skipped.
        if (!hidden) view?.let(::update)
    }

    private fun update(view: View) {
        val loggedIn = VHXApplication.preferences.isLoggedIn()
        view.findViewById<TextView>(R.id.profile_account).text = if (loggedIn)
            getString(R.string.profile_signed_in_as, VHXApplication.preferences.getUserEmail())
        else
            getString(R.string.profile_signed_out)
        view.findViewById<TextView>(R.id.profile_sign_out).apply {
            setText(if (loggedIn) R.string.sign_out_title else R.string.profile_sign_in)
            setOnClickListener {
                // The state is read again at click time rather than reusing loggedIn, so the
                // button acts on the current state even if its label predates a change.
                if (VHXApplication.preferences.isLoggedIn()) homeActivity?.signOutPressed()
                else homeActivity?.launchSubscriptionGate()
            }
        }
    }
}
