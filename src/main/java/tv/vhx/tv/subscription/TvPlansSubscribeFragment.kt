/*
 * Builds the leanback guided step where a viewer picks a plan. The guidance text depends on the
 * login, customer and AVOD state in VHXApplication.preferences. The action list is built from the
 * monthly and yearly Subscription values inherited from TvSubscribeFragment. Each GuidedAction
 * carries the id of an Option, and a click is mapped back to that Option and passed to
 * onSelectedOption, which the hosting activity sets. The fragment performs no purchase or sign-in
 * itself; it only reports the choice.
 */
package tv.vhx.tv.subscription

import android.os.Bundle
import android.support.v17.leanback.widget.GuidanceStylist
import android.support.v17.leanback.widget.GuidedAction

import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.inapp.Subscription
import tv.vhx.util.Branded

class TvPlansSubscribeFragment : TvSubscribeFragment() {

    /**
     * These ids double as GuidedAction ids, so they must stay distinct within this enum for
     * onGuidedActionClicked to map a click back to one value.
     */
    enum class Option(val id: Long) {
        FREE_ACCOUNT(1L),
        MONTHLY(2L),
        YEARLY(3L),
        SIGN_IN(4L),
        NO_SUBSCRIPTION(5L)
    }

    /**
     * Set by the owner; while it is null, clicks are still matched but then dropped.
     */
    var onSelectedOption: ((Option) -> Unit)? = null

    override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance {
        // A logged-in user with no stored customer still gets the "subscribe to" title; only a
        // logged-in user with a customer sees the renew title.
        val title = if (!VHXApplication.preferences.isLoggedIn || VHXApplication.preferences.customer == null) {
            getString(R.string.tv_subscribe_to, getString(R.string.svod_title))
        } else {
            getString(R.string.tv_subscription_renew_title, getString(R.string.svod_title))
        }

        // AVOD is checked first, so a logged-in AVOD user gets the AVOD message rather than the
        // renew one.
        val messageResId = when {
            VHXApplication.preferences.isAVODEnabled -> R.string.tv_need_to_be_subscriber_avod
            VHXApplication.preferences.isLoggedIn -> R.string.tv_subscription_renew_message
            else -> R.string.tv_need_to_be_subscriber
        }

        val message = getString(messageResId, Branded.supportEmail)

        return GuidanceStylist.Guidance(title, message, "", null)
    }

    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        // AVOD offers only the free account; otherwise yearly is added before monthly, and either
        // one is skipped when its Subscription argument is null.
        if (VHXApplication.preferences.isAVODEnabled) {
            actions.add(getFreeAccountAction())
        } else {
            getYearlyAction()?.let { actions.add(it) }
            getMonthlyAction()?.let { actions.add(it) }

            // When neither plan is available, for example because the store fetch was skipped or
            // returned nothing, a single store-unavailable entry keeps the list from being empty.
            if (actions.isEmpty()) {
                actions.add(getStoreUnavailableAction())
            }
        }

        // Sign-in is appended last, after any plan entries, and only for logged-out users.
        if (!VHXApplication.preferences.isLoggedIn) {
            actions.add(getLoginAction())
        }
    }

    override fun onGuidedActionClicked(action: GuidedAction?) {
        // A null action, or an action whose id matches no Option, is ignored.
        Option.values().firstOrNull { action?.id == it.id }?.let {
            onSelectedOption?.invoke(it)
        }
    }

    private fun getFreeAccountAction(): GuidedAction {
        return GuidedAction.Builder(context)
                .title(R.string.tv_free_account)
                .description(R.string.tv_watch_for_free)
                .id(Option.FREE_ACCOUNT.id)
                .build()
    }

    private fun getStoreUnavailableAction(): GuidedAction {
        return GuidedAction.Builder(context)
                .title(R.string.tv_store_unavailable)
                .description(R.string.tv_please_sign_in_to_google_play)
                .id(Option.NO_SUBSCRIPTION.id)
                .build()
    }

    private fun getLoginAction(): GuidedAction {
        return GuidedAction.Builder(context)
                .id(Option.SIGN_IN.id)
                .title(R.string.tv_sign_in)
                .description(if (VHXApplication.preferences.isAVODEnabled) R.string.tv_sign_in_with_existing_account else R.string.tv_or_restore_purchase)
                .build()
    }

    private fun getMonthlyAction(): GuidedAction? {
        return monthlySubscription?.let {
            subscriptionAction(
                    it,
                    Option.MONTHLY,
                    R.string.subscription_monthly,
                    R.string.subscription_price_per_month,
                    Branded.svodMonthlyFreeTrialLength)
        }
    }

    private fun getYearlyAction(): GuidedAction? {
        return yearlySubscription?.let {
            subscriptionAction(
                    it,
                    Option.YEARLY,
                    R.string.subscription_yearly,
                    R.string.subscription_price_per_year,
                    Branded.svodYearlyFreeTrialLength)
        }
    }

    /**
     * Example: trialLength 7 gives the title, then " - ", then the day-trial string formatted with
     * 7; a length of 0 or below leaves the plain title.
     */
    private fun subscriptionAction(sku: Subscription,
                                   option: Option,
                                   titleResId: Int,
                                   descriptionResId: Int,
                                   trialLength: Int): GuidedAction {

        val title = if (trialLength <= 0) {
            getString(titleResId)
        } else {
            getString(titleResId) + " - " + getString(R.string.subscription_day_trial, trialLength)
        }
        // The description resource is formatted with the price as the first argument and the
        // currency code as the second.
        val description = getString(descriptionResId, sku.price, sku.currencyCode)

        return GuidedAction.Builder(activity)
                .id(option.id)
                .title(title)
                .description(description)
                .build()
    }
}
