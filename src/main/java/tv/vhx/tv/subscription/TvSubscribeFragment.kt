/*
 * Base class for the subscribe guided steps: it applies the wizard theme and exposes the monthly
 * and yearly plans that the host activity put into the arguments.
 */
package tv.vhx.tv.subscription

import android.os.Bundle
import android.support.v17.leanback.app.GuidedStepSupportFragment

import tv.vhx.R
import tv.vhx.inapp.Subscription

abstract class TvSubscribeFragment : GuidedStepSupportFragment() {

    /**
     * Read once, on first access; null when there are no arguments, the key is absent or the value
     * is not a Subscription.
     */
    protected val monthlySubscription by lazy {
        arguments?.getParcelable(MONTHLY_SUBSCRIPTION_ARGUMENT) as? Subscription
    }

    protected val yearlySubscription by lazy {
        arguments?.getParcelable(YEARLY_SUBSCRIPTION_ARGUMENT) as? Subscription
    }

    override fun onProvideTheme(): Int = R.style.AppTheme_LeanbackWizard

}

/**
 * These keys must match the literal keys TvSubscribeActivity writes into the arguments.
 */
const val YEARLY_SUBSCRIPTION_ARGUMENT = "TvSubscribeFragment.yearlySubscription"
const val MONTHLY_SUBSCRIPTION_ARGUMENT = "TvSubscribeFragment.monthlySubscription"
