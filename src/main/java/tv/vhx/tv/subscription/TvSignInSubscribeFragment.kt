/*
 * Shows a two-choice guided step, signing in with an existing account or restoring a store
 * purchase, and reports the chosen Option through onSelectedOption, which the host sets before
 * showing it.
 */
package tv.vhx.tv.subscription

import android.os.Bundle
import android.support.v17.leanback.widget.GuidanceStylist
import android.support.v17.leanback.widget.GuidedAction

import tv.vhx.R

class TvSignInSubscribeFragment : TvSubscribeFragment() {

    /**
     * These ids are used as GuidedAction ids and mapped back on click, so they must stay unique
     * here.
     */
    enum class Option(val id: Long) {
        SIGN_IN(1L),
        RESTORE(2L)
    }

    var onSelectedOption: ((Option) -> Unit)? = null

    /**
     * Only the title is filled in; the description and breadcrumb are empty and there is no icon.
     */
    override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance {
        val title = getString(R.string.avod_sign_in_title, getString(R.string.svod_title))
        return GuidanceStylist.Guidance(title, "", "", null)
    }

    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        actions.add(getLoginAction())
        actions.add(getRestoreAction())
    }

    override fun onGuidedActionClicked(action: GuidedAction?) {
        // A null action, or one whose id matches no Option, does nothing.
        Option.values().firstOrNull { action?.id == it.id }?.let {
            onSelectedOption?.invoke(it)
        }
    }

    private fun getLoginAction(): GuidedAction {
        return GuidedAction.Builder(context)
                .title(R.string.tv_sign_in_with_existing_account)
                .id(Option.SIGN_IN.id)
                .build()
    }

    private fun getRestoreAction(): GuidedAction {
        return GuidedAction.Builder(context)
                .title(R.string.tv_restore_google_play_purchase)
                .id(Option.RESTORE.id)
                .build()
    }
}
