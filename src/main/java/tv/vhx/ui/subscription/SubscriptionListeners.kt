/*
 * Top-level factories, gathered into a class named SubscriptionListeners, that build the callbacks
 * of the subscription flow. Some adapt a Google Play RequestResult to a nullable list, where any
 * result other than Completed becomes null. Others wrap a handler class around the step and view
 * it works on, and a few are small lambdas that update a view or send an event.
 */
@file:JvmName("SubscriptionListeners")

package tv.vhx.ui.subscription

import android.content.Context
import android.content.DialogInterface
import tv.vhx.R
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.subscription.SubscriptionManager
import tv.vhx.inapp.InAppManager
import tv.vhx.inapp.PurchaseData
import tv.vhx.inapp.Subscription

// The callbacks the subscription steps hand to the managers and views, by the names SubscriptionStep
// uses for them.

/**
 * A failed Google Play request gives the callback null.
 */
internal fun subscriptionsAvailableListener(callback: (List<Subscription>?) -> Unit): (InAppManager.RequestResult<List<Subscription>>) -> Unit = { result ->
    callback((result as? InAppManager.RequestResult.Completed)?.value)
}

/**
 * This works like subscriptionsAvailableListener, but for purchases.
 */
internal fun purchasesAvailableListener(callback: (List<PurchaseData>?) -> Unit): (InAppManager.RequestResult<List<PurchaseData>>) -> Unit = { result ->
    callback((result as? InAppManager.RequestResult.Completed)?.value)
}

internal fun authenticateListener(step: SubscriptionStep<*>, email: String): (SubscriptionManager.Result<SubscriptionManager.AuthenticationResult>) -> Unit =
    AuthenticateResultHandler(step, email)

/**
 * Restores the auto-renewing purchase, else any; with none there is nothing to restore.
 */
internal fun restoreSubscriptionListener(step: SubscriptionStep<*>): (List<PurchaseData>?) -> Unit = { purchases ->
    val purchase = purchases?.firstOrNull { it.autoRenewing } ?: purchases?.firstOrNull()
    if (purchase != null) {
        // The result handler is an inner class of a RestoreSubscriptionHandler for this step and
        // keeps the chosen purchase.
        step.subscriptionManager.restore(purchase, RestoreSubscriptionHandler(step).RestoreSubscriptionResultHandler(purchase))
    } else {
        // A null list and an empty list both end here, hiding the loading view and showing the
        // restore failure message.
        step.view?.hideLoading()
        step.view?.showMessage(R.string.subscription_restore_fail)
    }
}

internal fun startOptionListener(start: SubscriptionStep.Start, stepView: StartStepView): (StartStepView.Option) -> Unit =
    StartOptionHandler(start, stepView)

internal fun startSubscriptionsListener(stepView: StartStepView): (List<Subscription>?) -> Unit {
    val handler = StartSubscriptionsHandler(stepView)
    // The list is copied to a mutable list before the handler sees it, and null stays null.
    return { subscriptions -> handler(subscriptions?.toMutableList()) }
}

/**
 * Loading stops in either case. A null list, meaning a failed request, shows the network error
 * instead of the plans.
 */
internal fun plansSubscriptionsListener(stepView: PlansStepView): (List<Subscription>?) -> Unit = { subscriptions ->
    stepView.hideLoading()
    if (subscriptions != null) {
        stepView.setupForSubscriptions(subscriptions)
    } else {
        stepView.showNetworkError()
    }
}

/**
 * A checkout event is sent only if the tapped id is among the loaded subscriptions.
 */
internal fun subscriptionTappedListener(subscriptionId: String): (List<Subscription>?) -> Unit = { subscriptions ->
    subscriptions?.firstOrNull { it.id == subscriptionId }?.let { AnalyticsClient.sendFacebookCheckoutEvent(it) }
}

internal fun signInDoneListener(signIn: SubscriptionStep.SignIn, stepView: SignInStepView, context: Context): (String) -> Unit =
    SignInEmailHandler(signIn, stepView, context)

internal fun newAccountOptionListener(newAccount: SubscriptionStep.NewAccount, stepView: NewAccountStepView, context: Context): (NewAccountStepView.Option) -> Unit =
    NewAccountPrepareHandler(newAccount, stepView, context)

internal fun confirmOptionListener(step: SubscriptionStep.ConfirmSubscription, stepView: ConfirmAccountStepView): (ConfirmAccountStepView.Option) -> Unit =
    ConfirmOptionHandler(step, stepView)

internal fun checkAuthenticationListener(activation: SubscriptionStep.Activation, mainCallback: (Int) -> Unit): (Boolean) -> Unit =
    AuthenticationCheckHandler(activation, mainCallback)

/**
 * Adapts a plain action to a dialog button listener, ignoring which dialog and button were used.
 */
internal fun cancelConfirmationListener(action: () -> Unit): DialogInterface.OnClickListener =
    DialogInterface.OnClickListener { _, _ -> action() }
