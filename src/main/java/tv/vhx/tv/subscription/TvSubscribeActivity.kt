/*
 * Runs the TV subscribe flow as a chain of guided-step fragments inside a FrameLayout added to the
 * content view, with a loading overlay on top. onCreate picks the first step from brand, device
 * and login state. The plan, sign-in, new-account, opt-in and confirm steps report choices through
 * callbacks that either open the next step with openStep or call SubscriptionManager. Store
 * products and purchases fetched once through GooglePlaySubscriptionHandler are kept in fields
 * that later steps read. A successful path ends in dismiss, which sets the activity result; a
 * failure shows a toast and leaves the current step open.
 */
package tv.vhx.tv.subscription

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v17.leanback.app.GuidedStepSupportFragment
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.FrameLayout
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.models.subscription.SubscriptionUser
import tv.vhx.api.subscription.SubscriptionManager
import tv.vhx.extension.isEmail
import tv.vhx.extension.lazyBind
import tv.vhx.inapp.GooglePlaySubscriptionHandler
import tv.vhx.inapp.InAppManager
import tv.vhx.inapp.PaymentListener
import tv.vhx.inapp.PurchaseData
import tv.vhx.inapp.Subscription
import tv.vhx.tv.ActivationActivity
import tv.vhx.tv.TvActivity
import tv.vhx.util.Branded
import tv.vhx.util.Device

/**
 * Extra key for the result Intent; dismiss writes the same literal, so the two must change
 * together.
 */
const val LOGGED_IN_EXTRA = "TvSubscribeActivity.logged"

class TvSubscribeActivity : TvActivity() {

    /**
     * Resolved from android.R.id.content; when it is null, neither the step container nor the
     * spinner gets attached.
     */
    private val root by lazyBind<FrameLayout?>(android.R.id.content)

    /**
     * Read when the activity is constructed, so onResume can tell a login made during the flow
     * from one that already existed.
     */
    private val startedLoggedIn = VHXApplication.preferences.isLoggedIn

    /**
     * Every guided step is placed in the container with this id, so it must match the id given to
     * the container in onCreate.
     */
    private val contentId = R.id.tv_ias_id
    private var content: FrameLayout? = null
    private var spinner: View? = null

    private var monthlySubscription: Subscription? = null
    private var yearlySubscription: Subscription? = null

    private var googlePlaySubscriptionHandler: GooglePlaySubscriptionHandler? = null
    private var subscriptionManager: SubscriptionManager? = null

    /**
     * Purchases from the last fetch: null if never fetched or if the request did not complete, and
     * empty if the store returned none.
     */
    private var purchases: List<PurchaseData>? = null

    /**
     * Spinner visibility is the only loading state: with no spinner, reads return false and writes
     * do nothing. INVISIBLE keeps the overlay's layout space.
     */
    private var isLoading: Boolean
        get() {
            return spinner?.visibility == View.VISIBLE
        }
        set(value) {
            spinner?.visibility = if (value) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        content = FrameLayout(this).apply {
            id = contentId
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
        }
        root?.addView(content)


        // Added after the container so the overlay draws above the steps.
        spinner = layoutInflater.inflate(R.layout.loading_overlay, null)
        root?.addView(spinner)
        isLoading = false

        val handler = GooglePlaySubscriptionHandler(this)
        googlePlaySubscriptionHandler = handler
        subscriptionManager = SubscriptionManager(VHXApplication.context, handler)

        // The order of these checks matters. AVOD with a login ends at once; sign-in-only brands
        // skip plans; AVOD otherwise shows the plan step without a store fetch; Fire TV goes to
        // activation. Only the remaining case fetches products before showing plans.
        if (Branded.isAvod && VHXApplication.preferences.isLoggedIn) {
            val user = SubscriptionUser(email = VHXApplication.preferences.userEmail)
            // Both calls are started and then dismiss finishes the activity; the subscriber result
            // is ignored.
            subscriptionManager?.createFreeAccount(user) {
                subscriptionManager?.isSubscriber(user.email) { /*no-op*/ }
            }
            dismiss(true)
        } else if (Branded.signInOnly) {
            onSignInSelected(Branded.allowRestoringPurchases)
        } else if (Branded.isAvod) {
            GuidedStepSupportFragment.addAsRoot(this, createTvPlansSubscribeFragment(), contentId)
        } else if (Device.isFireTv) {
            onSignInSelected(false)
        } else {
            // The activity can finish while the store calls are pending, so the plan step is added
            // only if it is still alive.
            fetchSubscriptionsAndPurchases(onEndAction = {
                if (isFinishing) {
                    return@fetchSubscriptionsAndPurchases
                }

                GuidedStepSupportFragment.addAsRoot(this, createTvPlansSubscribeFragment(), contentId)
            })
        }
    }

    override fun onResume() {
        super.onResume()

        // Example: the user goes to ActivationActivity while logged out and comes back logged in,
        // so the flow closes with a logged-in result.
        if (!startedLoggedIn && VHXApplication.preferences.isLoggedIn) {
            dismiss(true)
        }
    }

    override fun onDestroy() {
        googlePlaySubscriptionHandler?.onDestroy()
        super.onDestroy()
    }

    /**
     * Forwarded so the handler receives the result of the Google Play purchase screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        googlePlaySubscriptionHandler?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The default Handler binds to the calling thread's looper, here the main thread from
     * onCreate, so onEndAction and the isLoading reset are posted to that looper.
     */
    private fun fetchSubscriptionsAndPurchases(handler: Handler = Handler(), onEndAction: (() -> Unit)? = null) {
        val googlePlaySubscriptionHandler = googlePlaySubscriptionHandler
        // With no handler, or on an emulator, nothing is fetched. Plans and purchases stay null,
        // yet onEndAction is still posted so the flow continues.
        if (googlePlaySubscriptionHandler == null || Device.isEmulator) {
            onEndAction?.let { handler.post { it() } }
            return
        }

        isLoading = true
        googlePlaySubscriptionHandler.getSubscriptions { result ->
            val subscriptions = (result as? InAppManager.RequestResult.Completed)?.value.orEmpty()
            monthlySubscription = subscriptions.firstOrNull { it.id == Branded.monthlySubscriptionId }
            yearlySubscription = subscriptions.firstOrNull { it.id == Branded.yearlySubscriptionId }

            // Purchases are requested only after products arrive, so onEndAction sees both.
            googlePlaySubscriptionHandler.getPurchases { result ->
                this@TvSubscribeActivity.purchases = (result as? InAppManager.RequestResult.Completed)?.value
                handler.post {
                    isLoading = false
                    onEndAction?.invoke()
                }
            }
        }
    }

    /**
     * Only true gives RESULT_OK with the extra; false cancels with no data. On Lollipop and later,
     * finishAfterTransition runs any pending exit transition before finishing.
     */
    private fun dismiss(gotLogged: Boolean) {
        val resultIntent = Intent()
        resultIntent.putExtra("TvSubscribeActivity.logged", gotLogged)
        if (gotLogged) {
            setResult(Activity.RESULT_OK, resultIntent)
        } else {
            setResult(Activity.RESULT_CANCELED)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition()
        } else {
            finish()
        }
    }

    /**
     * add rather than addAsRoot, so each step goes on the back stack and back returns to the
     * previous step.
     */
    private fun openStep(tvSubscribeFragment: TvSubscribeFragment) {
        GuidedStepSupportFragment.add(supportFragmentManager, tvSubscribeFragment, contentId)
    }

    /**
     * The plans are passed as arguments under the keys TvSubscribeFragment reads; a null plan is
     * stored as null and read back as null.
     */
    private fun createTvPlansSubscribeFragment(): TvPlansSubscribeFragment {
        val frag = TvPlansSubscribeFragment()

        val bundle = Bundle()
        bundle.putParcelable("TvSubscribeFragment.monthlySubscription", monthlySubscription)
        bundle.putParcelable("TvSubscribeFragment.yearlySubscription", yearlySubscription)
        frag.arguments = bundle

        frag.onSelectedOption = { option ->
            when (option) {
                TvPlansSubscribeFragment.Option.MONTHLY -> {
                    // The field is checked again before buying, because the callback may run
                    // whatever the fragment showed.
                    monthlySubscription?.let {
                        onSubscriptionSelected(it)
                    }
                }
                TvPlansSubscribeFragment.Option.YEARLY -> {
                    yearlySubscription?.let {
                        onSubscriptionSelected(it)
                    }
                }
                TvPlansSubscribeFragment.Option.SIGN_IN -> {
                    onSignInSelected(true)
                }
                // A null subscription selects the free-account path in onSubscriptionSelected.
                TvPlansSubscribeFragment.Option.FREE_ACCOUNT -> {
                    onSubscriptionSelected(null)
                }
            }
        }

        return frag
    }

    /**
     * Without a subscription, as for a free account or a restore, the key is left out and the
     * fragment reads null.
     */
    private fun createTvNewAccountSubscribeFragment(subscription: Subscription? = null, fromRestore: Boolean = false): TvNewAccountSubscribeFragment {
        val frag = TvNewAccountSubscribeFragment()

        val bundle = Bundle()
        if (subscription != null) {
            bundle.putParcelable("TvSubscribeFragment.selectedSubscription", subscription)
        }
        frag.arguments = bundle

        frag.onSelectedOption = { subscriptionUser, option ->
            when {
                // The checks run in order, and the first failure shows a toast and keeps the step
                // open; a null name passes, and only an empty one is rejected.
                subscriptionUser.name?.isEmpty() == true -> {
                    VHXApplication.showToast(R.string.tv_name_is_invalid)
                }
                !subscriptionUser.email.isEmail() -> {
                    VHXApplication.showToast(R.string.subscription_invalid_email)
                }
                VHXApplication.preferences.isAVODEnabled -> {
                    openStep(createTvMarketOptInFragment(subscriptionUser, null, null))
                }
                else -> {
                    // IGNORE_CANCELED keeps only auto-renewing purchases for the
                    // existing-subscription check, so a lapsed purchase does not block a new one.
                    val ignoreCanceled = option == TvNewAccountSubscribeFragment.Option.IGNORE_CANCELED
                    val purchases = if (ignoreCanceled)
                        purchases?.filter {
                            it.autoRenewing
                        }
                    else
                        purchases

                    // The forced purchase comes from the unfiltered field, not from the local
                    // list. Example: with one non-renewing purchase and IGNORE_CANCELED, the local
                    // list is empty, but a restore or SKIP_PURCHASE_CHECK still forces that
                    // purchase.
                    val forcedPurchase = if (fromRestore || option == TvNewAccountSubscribeFragment.Option.SKIP_PURCHASE_CHECK)
                        this@TvSubscribeActivity.purchases?.firstOrNull()
                    else
                        null

                    when {
                        forcedPurchase != null -> {
                            openStep(createTvMarketOptInFragment(subscriptionUser, subscription, forcedPurchase))
                        }
                        // Without a forced purchase, any remaining purchase makes the user choose
                        // restore instead of buying again.
                        purchases?.isNotEmpty() == true -> {
                            showSubscriptionFoundDialog(subscriptionUser)
                        }
                        else -> {
                            openStep(createTvMarketOptInFragment(subscriptionUser, subscription))
                        }
                    }
                }
            }
        }

        return frag
    }

    /**
     * The opt-in answer is stored on subscriptionUser before any account call, so it travels with
     * the account request.
     */
    private fun createTvMarketOptInFragment(subscriptionUser: SubscriptionUser, subscription: Subscription?, forcedPurchase: PurchaseData? = null): TvAlertGuidedStepFragment {
        val guidance = getString(R.string.tv_marketing_opt_in_title)
        val description = getString(R.string.tv_marketing_opt_in_description, Branded.name)
        val positiveAction = getString(R.string.tv_marketing_opt_in_positive_button)
        val negativeAction = getString(R.string.tv_marketing_opt_in_negative_button)

        return TvAlertGuidedStepFragment.newInstance(guidance, description, positiveAction, negativeAction).apply {
            // Sent while the fragment is being built, before it is shown.
            AnalyticsClient.sendEvent(AnalyticsClient.Event.COMMUNICATIONS_CONFIRMATION_VIEW)

            // Anything other than POSITIVE stores false; only NEGATIVE also sends the opt-out
            // event.
            onSelectedOption = { option ->
                val marketingOptIn = option == TvAlertGuidedStepFragment.Option.POSITIVE
                subscriptionUser.marketingOptIn = marketingOptIn

                if (option == TvAlertGuidedStepFragment.Option.NEGATIVE) {
                    AnalyticsClient.sendEvent(AnalyticsClient.Event.COMMUNICATIONS_CONFIRMATION_OPT_OUT)
                }

                if (subscription == null || subscription.trialPeriod < 30) {
                    // A free account, or a plan whose trialPeriod is below 30, creates the account
                    // at once. Example: a trialPeriod of 7 goes straight to createAccount, while
                    // 30 or more opens the confirm step first.
                    createAccount(subscriptionUser, subscription, forcedPurchase)
                } else {
                    openStep(createTvConfirmFragment(subscriptionUser, subscription, forcedPurchase))
                }
            }
        }
    }

    private fun createTvConfirmFragment(subscriptionUser: SubscriptionUser, subscription: Subscription?, forcedPurchase: PurchaseData? = null): TvAlertGuidedStepFragment {
        // Only the monthly id selects the monthly text; any other id, or a null subscription,
        // falls back to the yearly text.
        val name = VHXApplication.getString(when (subscription?.id) {
            Branded.monthlySubscriptionId -> {
                R.string.subscription_confirm_monthly
            }
            else -> {
                R.string.subscription_confirm_yearly
            }
        })

        val guidance = getString(R.string.tv_confirm_title)
        val description = getString(R.string.tv_confirm_description, subscription?.price, name)
        val positiveAction = getString(R.string.tv_confirm_positive_button)
        val negativeAction = getString(R.string.tv_confirm_negative_button)

        return TvAlertGuidedStepFragment.newInstance(guidance, description, positiveAction, negativeAction).apply {
            AnalyticsClient.sendEvent(AnalyticsClient.Event.TRIAL_CONFIRMATION_VIEW)

            onSelectedOption = { option ->
                if (option == TvAlertGuidedStepFragment.Option.POSITIVE) {
                    AnalyticsClient.sendEvent(AnalyticsClient.Event.TRIAL_CONFIRMATION_CONFIRM)
                    createAccount(subscriptionUser, subscription, forcedPurchase)
                } else {
                    // Declining runs the activity's back handling, which also fires the
                    // onBackPressed callback below, so the cancel event is sent, and then super
                    // handles back.
                    this@TvSubscribeActivity.onBackPressed()
                }
            }
            // Invoked from the activity's onBackPressed, which skips it while loading is shown.
            onBackPressed = {
                AnalyticsClient.sendEvent(AnalyticsClient.Event.TRIAL_CONFIRMATION_CANCEL)
            }
        }
    }

    private fun createTvSignInSubscribeFragment(): TvSignInSubscribeFragment {
        return TvSignInSubscribeFragment().apply {
            onSelectedOption = { option ->
                when (option) {
                    // Sign-in from this step does not check purchases again, so it always goes to
                    // activation.
                    TvSignInSubscribeFragment.Option.SIGN_IN -> {
                        onSignInSelected(false)
                    }
                    TvSignInSubscribeFragment.Option.RESTORE -> {
                        onRestoreSelected()
                    }
                }
            }
        }
    }

    private fun onSubscriptionSelected(subscription: Subscription?) {
        // Shared analytics for a chosen plan: a tap event with the plan id, a checkout view and a
        // Facebook checkout event.
        val sendEventAction: (Subscription) -> Unit = {
            AnalyticsClient.sendEvent(AnalyticsClient.Event.SUBSCRIBE_TAPPED, null, null, it.id)
            AnalyticsClient.sendViewEvent(AnalyticsClient.View.CHECKOUT)
            AnalyticsClient.sendFacebookCheckoutEvent(it)
        }

        when {
            // A logged-out user first creates an account; the plan, or null for a free account, is
            // carried into that step.
            !VHXApplication.preferences.isLoggedIn -> {
                AnalyticsClient.sendEvent(AnalyticsClient.Event.SIGN_UP)

                subscription?.let(sendEventAction)
                openStep(createTvNewAccountSubscribeFragment(subscription))
            }
            // A logged-in user buys straight away with the stored name and email; a logged-in user
            // with no plan falls through and nothing happens.
            subscription != null -> {
                sendEventAction.invoke(subscription)

                subscriptionManager?.let { subscriptionManager ->
                    buyWithRetryDialog(subscriptionManager, subscription) { purchaseData ->
                        val userName = VHXApplication.preferences.userName
                        val userEmail = VHXApplication.preferences.userEmail

                        // The purchase result is passed to onPurchaseFinished.
                        this@TvSubscribeActivity.subscriptionManager?.purchase(SubscriptionUser(userName, userEmail), purchaseData) {
                            onPurchaseFinished(it)
                        }
                    }
                }
            }
            else -> {
                // Nothing to do
            }
        }
    }

    private fun onSignInSelected(checkPurchases: Boolean) {
        AnalyticsClient.sendEvent(AnalyticsClient.Event.SIGN_IN)

        // purchases is null until fetched. The sign-in-only and Fire TV paths never fetch, so they
        // never show the sign-in/restore step and go straight to activation.
        val purchaseFound = purchases?.isNotEmpty() == true
        if (checkPurchases && purchaseFound) {
            openStep(createTvSignInSubscribeFragment())
        } else {
            startActivity(Intent(VHXApplication.context, ActivationActivity::class.java))

            // When sign-in comes directly from onCreate, no step is behind it and this activity
            // finishes; from a step it stays open, so back returns to that step.
            if (GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(supportFragmentManager) == null) {
                finish()
            }
        }
    }

    /**
     * The restore button passes subscriptionUser on, so a NOT_FOUND restore continues the
     * new-account flow with that user.
     */
    private fun showSubscriptionFoundDialog(subscriptionUser: SubscriptionUser): AlertDialog {
        val alert = AlertDialog.Builder(this, R.style.DarkDialog).apply {
            setTitle(R.string.subscription_existing_found)
            setMessage(getString(R.string.tv_you_already_have_a_subscription, getString(R.string.svod_title)))
            setPositiveButton(R.string.subscription_restore) { dialog, whichButton ->
                onRestoreSelected(subscriptionUser)
            }
            setNegativeButton(R.string.dialog_cancel, null)
            setCancelable(true)
        }
        return alert.show()
    }

    private fun onRestoreSelected(subscriptionUser: SubscriptionUser? = null) {
        isLoading = true

        // An auto-renewing purchase is preferred, else the first one. Example: for [expired,
        // renewing] the second is restored.
        val purchaseData = purchases?.firstOrNull { it.autoRenewing } ?: purchases?.firstOrNull()

        purchaseData?.let { purchaseDataValue ->
            subscriptionManager?.let { subscriptionManager ->
                subscriptionManager.restore(purchaseDataValue) { statusResult ->
                    when (statusResult) {
                        is SubscriptionManager.Result.Completed -> {
                            // A null value changes nothing except clearing loading.
                            statusResult.value?.let {
                                when (it) {
                                    SubscriptionManager.PurchaseResult.SUCCESS -> {
                                        dismiss(true)
                                    }
                                    SubscriptionManager.PurchaseResult.PAYMENT_REQUIRED -> {
                                        VHXApplication.showToast(R.string.subscription_expired)
                                    }
                                    // The purchase is not linked to an account. From the
                                    // existing-subscription dialog, the known user goes to opt-in
                                    // with this purchase forced. From the sign-in step, a
                                    // new-account form opens with fromRestore, so the first
                                    // purchase is forced there.
                                    SubscriptionManager.PurchaseResult.NOT_FOUND -> {
                                        if (subscriptionUser != null) { // Coming from new account
                                            openStep(createTvMarketOptInFragment(subscriptionUser, null, purchaseDataValue))
                                        } else { // Coming from sign in options
                                            openStep(createTvNewAccountSubscribeFragment(fromRestore = true))
                                        }
                                    }
                                    SubscriptionManager.PurchaseResult.UNKNOWN_ERROR -> {
                                        VHXApplication.showToast(R.string.subscription_restore_fail)
                                    }
                                    else -> {
                                        // no-op
                                    }
                                }
                            }
                        }
                        is SubscriptionManager.Result.NetworkError -> {
                            VHXApplication.showToast(R.string.no_internet_connection)
                        }
                    }
                    // Runs after every restore outcome, including after dismiss.
                    isLoading = false
                }
            }
        }
    }

    /**
     * Checks the email with isSubscriber first. Only NONE leads to an account call, in priority
     * order: free account, then forced purchase, then a new purchase.
     */
    private fun createAccount(subscriptionUser: SubscriptionUser, subscription: Subscription?, forcedPurchase: PurchaseData? = null) {
        isLoading = true

        val subscriptionManager = subscriptionManager
        subscriptionManager?.isSubscriber(subscriptionUser.email) { status ->
            if (status is SubscriptionManager.Result.Completed) {
                status.value?.let {
                    when (it) {
                        SubscriptionManager.SubscriptionStatusResult.NONE -> {
                            // AVOD takes precedence over a forced purchase or a plan, so the user
                            // gets a free account.
                            if (VHXApplication.preferences.isAVODEnabled) { // Free account
                                subscriptionManager.createFreeAccount(subscriptionUser) { result ->
                                    onPurchaseFinished(result)
                                }
                                // Each labelled return leaves the isSubscriber callback so the
                                // account-exists toast below is not shown.
                                return@isSubscriber
                            }

                            if (forcedPurchase != null) {
                                subscriptionManager.purchase(subscriptionUser, forcedPurchase) { result ->
                                    onPurchaseFinished(result)
                                }
                                return@isSubscriber
                            }

                            subscription?.let { subscription ->
                                AnalyticsClient.sendEvent(AnalyticsClient.Event.SIGN_UP_STARTED)

                                buyWithRetryDialog(subscriptionManager, subscription) { purchaseData ->
                                    subscriptionManager.purchase(subscriptionUser, purchaseData) { result ->
                                        onPurchaseFinished(result)
                                    }
                                }
                                return@isSubscriber
                            }

                            // NONE with no AVOD, no forced purchase and no plan ends without any
                            // account call.
                            isLoading = false
                            return@isSubscriber
                        }
                        else -> {
                            // no-op
                        }
                    }
                }

                // Reached for every Completed status other than NONE, and for a null value; the
                // email is then treated as already having an account.
                isLoading = false

                val message = VHXApplication.context.getString(R.string.subscription_account_exists, Branded.name)
                VHXApplication.showToast(message)
            }
        }
    }

    /**
     * Sends PURCHASE_STARTED, then hands the store flow to a GooglePlayPurchaseHandler; onComplete
     * runs only after a successful payment.
     */
    internal fun buyWithRetryDialog(subscriptionManager: SubscriptionManager, subscription: Subscription, onComplete: (purchaseData: PurchaseData) -> Unit) {
        // Analytics event
        AnalyticsClient.sendEvent(AnalyticsClient.Event.PURCHASE_STARTED, null, null, subscription.id)

        val purchaseHandler = GooglePlayPurchaseHandler(subscriptionManager, subscription, onComplete)
        purchaseHandler.startGooglePlayPurchaseFlow()
    }

    /**
     * Clears loading first; SUCCESS then dismisses with a logged-in result and returns before any
     * toast. PAYMENT_REQUIRED shows the expired text, any other or null value shows the
     * purchase-failure text, and a network error shows the no-connection text.
     */
    internal fun onPurchaseFinished(purchaseResult: SubscriptionManager.Result<SubscriptionManager.PurchaseResult>) {
        isLoading = false

        val title = when (purchaseResult) {
            is SubscriptionManager.Result.Completed -> {
                purchaseResult.value?.let {
                    when (it) {
                        SubscriptionManager.PurchaseResult.SUCCESS -> {
                            dismiss(true)
                            return
                        }
                        SubscriptionManager.PurchaseResult.PAYMENT_REQUIRED -> {
                            R.string.subscription_expired
                        }
                        else -> {
                            R.string.subscription_purchase_fail
                        }
                    }
                } ?: R.string.subscription_purchase_fail
            }
            is SubscriptionManager.Result.NetworkError -> {
                R.string.no_internet_connection
            }
        }

        VHXApplication.showToast(title)
    }

    /**
     * The current step's back callback runs only for alert steps and only when not loading; super
     * always runs, so back still takes effect.
     */
    override fun onBackPressed() {
        (GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(supportFragmentManager) as? TvAlertGuidedStepFragment)?.let { fragment ->
            if (!isLoading) {
                fragment.onBackPressed?.invoke()
            }
        }

        super.onBackPressed()
    }

    /**
     * Declared inner so the payment callbacks can clear the activity's loading overlay.
     */
    inner class GooglePlayPurchaseHandler(private val subscriptionManager: SubscriptionManager, private val subscription: Subscription, private val onComplete: (purchaseData: PurchaseData) -> Unit) : PaymentListener {

        fun startGooglePlayPurchaseFlow() {
            subscriptionManager.buy(subscription.id, this)
        }

        /**
         * Loading is not cleared here; in both callers onComplete starts a purchase call whose
         * result reaches onPurchaseFinished, which clears it.
         */
        override fun paymentSuccessful(purchaseData: PurchaseData) {
            onComplete.invoke(purchaseData)

            // Analytics event
            AnalyticsClient.sendEvent(AnalyticsClient.Event.CONVERSION)
        }

        /**
         * A cancel clears loading silently, while a failure also shows a toast.
         */
        override fun paymentCanceled() {
            isLoading = false
        }

        override fun paymentFailed() {
            isLoading = false

            VHXApplication.showToast(R.string.subscription_purchase_fail)
        }
    }

}
