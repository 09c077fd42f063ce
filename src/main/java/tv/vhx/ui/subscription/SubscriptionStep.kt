/*
 * Runs a sign-up and sign-in flow as a chain of steps, where each step holds a link to the step
 * before it and builds its own view on first use. A step moves the flow by sending Next, Back or
 * Finish actions to one navigation callback, and that callback is copied to every step in the
 * chain. Steps call SubscriptionManager for subscriptions, purchases, status checks and
 * authentication, and they show failures on the current view. The whole chain can be saved as
 * nested JSON and rebuilt by matching class names. After a step is rebuilt, its own saved fields
 * are restored through setupWithData.
 */
package tv.vhx.ui.subscription

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.app.AlertDialog
import com.google.gson.Gson
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.models.subscription.SubscriptionUser
import tv.vhx.api.subscription.SubscriptionManager
import tv.vhx.inapp.PurchaseData
import tv.vhx.inapp.Subscription
import tv.vhx.ui.subscription.utils.SubscriptionStepPaymentManager
import tv.vhx.util.Branded
import tv.vhx.util.ui.WebViewActivity
import kotlin.reflect.KClass

abstract class SubscriptionStep<out T: AbstractStepView>(val subscriptionManager: SubscriptionManager, internal val previousStep: SubscriptionStep<AbstractStepView>? = null) {
    /**
     * Read from the manager each time, so a step keeps no context of its own.
     */
    val context: Context
        get() = subscriptionManager.context

    /**
     * Built on first read by prepareView. A null result is not stored, so the next read calls
     * prepareView again. Each `view?.` call in this class therefore builds the view if it is
     * missing, along with the side effects of that build, such as analytics events and
     * subscription fetches.
     */
    var view: @UnsafeVariance T? = null
        private set
        get() {
            if (field == null) {
                field = prepareView(context)
            }
            return field
        }

    /**
     * Each previousStep runs this same setter, so one assignment reaches every step back to the
     * first. For example, setting it on NewAccount whose chain is Plans then Start sets it on all
     * three.
     */
    var onNavigationCallback: ((NavigationActionType) -> Unit)? = null
        set(value) {
            field = value
            previousStep?.onNavigationCallback = value
        }

    /**
     * Builds the view and wires its listeners. Because view caches a non-null result, this runs
     * once per step unless it returns null.
     */
    internal abstract fun prepareView(context: Context): @UnsafeVariance T?

    open fun onBackPressed(): Unit? {
        // A final step, or a step with no previous step, ends the flow instead of going back. The
        // return value is null only when goBack finds no navigation callback.
        if (!isFinalStep && previousStep != null) {
            // Going back to Start counts as a return to the home screen for analytics.
            if (previousStep is Start) {
                AnalyticsClient.onView(AnalyticsClient.View.HOME)
            }

            return goBack(previousStep)
        }
        else {
            finish()
            return Unit
        }
    }

    internal fun onSubscriptionsAvailable(callback: (subscriptions: List<Subscription>?) -> Unit) {
        // The callback is wrapped by subscriptionsAvailableListener before it is handed to the
        // manager.
        subscriptionManager.getSubscriptions(subscriptionsAvailableListener(callback))
    }

    internal fun onPurchasesAvailable(callback: (purchases: List<PurchaseData>?) -> Unit) {
        // Works like onSubscriptionsAvailable, but for purchases, through
        // purchasesAvailableListener.
        subscriptionManager.getPurchases(purchasesAvailableListener(callback))
    }

    internal fun checkAccountStatus(email: String, callback: (SubscriptionManager.SubscriptionStatusResult) -> Unit) {
        // Both status checks share onStatusCheckResult, so their failure handling is the same.
        subscriptionManager.hasAccount(email) { result ->
            onStatusCheckResult(result, callback)
        }
    }

    internal fun checkSubscriptionStatus(email: String, callback: (SubscriptionManager.SubscriptionStatusResult) -> Unit) {
        subscriptionManager.isSubscriber(email) { result ->
            onStatusCheckResult(result, callback)
        }
    }

    internal fun onStatusCheckResult(result: SubscriptionManager.Result<SubscriptionManager.SubscriptionStatusResult>, callback: (SubscriptionManager.SubscriptionStatusResult) -> Unit) {
        // The callback runs only for a Completed result that carries a value. A Completed result
        // with a null value and a NetworkError both hide loading and show the network error. Any
        // other result kind is ignored, and the loading state is left as it is.
        if (result is SubscriptionManager.Result.Completed) {
            val status = result.value
            if (status == null) {
                view?.hideLoading()
                view?.showNetworkError()
            } else {
                callback(status)
            }
        } else if (result is SubscriptionManager.Result.NetworkError) {
            view?.hideLoading()
            view?.showNetworkError()
        }
    }

    internal fun authenticate(email: String, password: String? = null) {
        // Loading is shown before the request. The authenticateListener built here gets this step
        // and the email.
        view?.showLoading()

        // A null password sends the user with no password; SignInPassword uses this for its
        // magic-link option.
        val subscriptionUser = SubscriptionUser(email = email, password = password)
        subscriptionManager.authenticate(subscriptionUser, authenticateListener(this, email))
    }

    open fun goBack(step: SubscriptionStep<AbstractStepView>): Unit? {
        // Back carries the step to return to. The result is null when no callback is set.
        return onNavigationCallback?.invoke(NavigationActionType.Back(step))
    }

    open fun goNext(step: SubscriptionStep<AbstractStepView>) {
        // The callback is handed over before Next is sent. If the handler then builds the new
        // step's view, that step can already navigate; Browse and SwitchAPIEndpoint call finish()
        // from prepareView, for example.
        step.onNavigationCallback = onNavigationCallback
        onNavigationCallback?.invoke(NavigationActionType.Next(step))
    }

    open fun finish() {
        onNavigationCallback?.invoke(NavigationActionType.Finish())
    }

    /**
     * SwitchAPIEndpoint, Browse and Success override this to true, which makes onBackPressed
     * finish the flow instead of going back.
     */
    open val isFinalStep = false

    // BEGIN ::: Interaction

    internal fun promptRedirectToRestore() {
        val appName = context.getString(R.string.svod_title)
        val message = context.getString(R.string.subscription_already_subscribed, appName)

        // The dialog is first set as not cancelable. The setCancelable(true) call below wins, so
        // the dialog that is shown can be dismissed.
        val builder = AlertDialog.Builder(context)
                .setTitle(R.string.subscription_existing_found)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.subscription_restore) { dialog, which ->
                    restoreSubscription()
                }

        builder.setCancelable(true).setNegativeButton(android.R.string.cancel, null)

        builder.show()
    }

    internal fun promptForSignOutConfirmation() {
        // The confirm button sends Finish straight to the callback, so any finish() override, such
        // as the one in Activation, is skipped.
        AlertDialog.Builder(context)
                .setTitle(R.string.account_renew_dialog_title)
                .setMessage(R.string.account_renew_dialog_message)
                .setPositiveButton(R.string.account_renew_dialog_confirm) { dialog, which ->
                    onNavigationCallback?.invoke(NavigationActionType.Finish())
                }
                .setCancelable(true)
                .setNegativeButton(R.string.account_renew_dialog_cancel, null)
                .show()
    }

    // END

    // BEGIN ::: Subscription Purchase

    internal fun restoreSubscription() {
        // Loading is shown, then the purchase list is handed to restoreSubscriptionListener along
        // with this step.
        view?.showLoading()
        onPurchasesAvailable(restoreSubscriptionListener(this))
    }

    internal fun onPurchaseFinished(purchaseResult: SubscriptionManager.Result<SubscriptionManager.PurchaseResult>) {
        if (purchaseResult is SubscriptionManager.Result.Completed) {
            // A Completed result with a null value does nothing here. Loading is still hidden at
            // the end of the method, whatever the branch.
            purchaseResult.value?.let { result ->
                when (result) {
                    SubscriptionManager.PurchaseResult.SUCCESS -> {
                        // Only SUCCESS moves the flow on, pushing a Success step with this step as
                        // its previous step so the chain stays linked.
                        goNext(Success(subscriptionManager, context.getString(R.string.subscription_ready_to_watch), this))
                    }
                    SubscriptionManager.PurchaseResult.PAYMENT_REQUIRED -> view?.showMessage(R.string.subscription_expired)
                    SubscriptionManager.PurchaseResult.UNKNOWN_ERROR -> view?.showMessage(R.string.subscription_purchase_fail)
                    else -> Unit
                }
            }
        }
        else if (purchaseResult is SubscriptionManager.Result.NetworkError) {
            view?.showNetworkError()
        }

        view?.hideLoading()
    }

    // END

    //region Serialization

    internal open fun serializeData(): MutableMap<String, String> = LinkedHashMap()
    /**
     * Subclasses that hold state override both methods: serializeData adds keys to the map from
     * super, and setupWithData reads the same keys back. The base class writes nothing and reads
     * nothing. LinkedHashMap keeps the keys in insertion order.
     */
    internal open fun setupWithData(dataMap: Map<String, String>) = Unit

    /**
     * The JSON includes the whole previous chain, not just this step.
     */
    fun serialize(): String = SerializedStep.from(this).jsonValue

    /**
     * Mirrors the step chain as a linked list of (type, data) nodes. Gson also writes the private
     * previousStep field, so the nesting is kept.
     */
    class SerializedStep(val type: String, val data: Map<String, String>, private val previousStep: SerializedStep?) {

        companion object {
            fun from(subscriptionStep: SubscriptionStep<AbstractStepView>): SerializedStep {
                // Saving and parsing both use the KClass string, so a saved value matches a step
                // class only while that class keeps the same name and place.
                val type = subscriptionStep::class.toString()
                val data = subscriptionStep.serializeData()
                // Recurses to the first step, so the nesting depth equals the length of the chain.
                val previousStep = subscriptionStep.previousStep?.let { from(it) }

                return SerializedStep(type, data, previousStep)
            }

            /**
             * Adapts Gson's Class-based fromJson to a KClass argument.
             */
            private fun <T : Any> Gson.fromJson(jsonString: String?, type: KClass<T>): T? {
                return this.fromJson(jsonString, type.java)
            }

            fun fromJson(json: String?): SerializedStep? {
                // Gson returns null for null input and throws a JsonSyntaxException for malformed
                // JSON.
                return Gson().fromJson(json, SerializedStep::class)
            }
        }

        val jsonValue: String
            get() = Gson().toJson(this)

        /**
         * Rebuilds the previous step first, because each constructor takes it as an argument. Only
         * Start, Plans, NewAccount, ConfirmSubscription, SignIn, SignInPassword and Activation are
         * rebuilt. Any other type gives null, and where such a type is a previous step, the
         * rebuilt chain ends there.
         */
        fun parseStep(subscriptionManager: SubscriptionManager): SubscriptionStep<AbstractStepView>? {
            val subscriptionPreviousStep = previousStep
            val subscriptionCurrentStep: SubscriptionStep<AbstractStepView>?

            subscriptionCurrentStep = when (type) {
                Start::class.toString() -> {
                    // Start never has a previous step, so any saved one is dropped.
                    Start(subscriptionManager)
                }
                Plans::class.toString() -> {
                    Plans(subscriptionManager, subscriptionPreviousStep?.parseStep(subscriptionManager))
                }
                NewAccount::class.toString() -> {
                    // Constructor values are defaults here; subscriptionId comes back later
                    // through setupWithData, and forcePurchase is always false.
                    NewAccount(subscriptionManager, null, false, subscriptionPreviousStep?.parseStep(subscriptionManager))
                }
                ConfirmSubscription::class.toString() -> {
                    // subscriptionId and subscriptionUser are null here and are filled from data
                    // by setupWithData below.
                    ConfirmSubscription(subscriptionManager, null, null, false, subscriptionPreviousStep?.parseStep(subscriptionManager))
                }
                SignIn::class.toString() -> {
                    // autoSignIn is not saved, so a rebuilt SignIn never clicks continue by
                    // itself.
                    SignIn(subscriptionManager, false, subscriptionPreviousStep?.parseStep(subscriptionManager))
                }
                SignInPassword::class.toString() -> {
                    // The email is not in the data map; it is read from preferences instead.
                    val subscriptionEmail: String = VHXApplication.preferences.subscriptionEmail
                    SignInPassword(subscriptionManager, subscriptionEmail, subscriptionPreviousStep?.parseStep(subscriptionManager))
                }
                Activation::class.toString() -> {
                    Activation(subscriptionManager, subscriptionPreviousStep?.parseStep(subscriptionManager))
                }
                else -> null
            }

            // Runs before any view exists, because views are built only on first read, so restored
            // fields are in place when prepareView reads them.
            subscriptionCurrentStep?.setupWithData(data)

            return subscriptionCurrentStep
        }
    }

    //endregion

    //region Subscription Steps

    class Start(subscriptionManager: SubscriptionManager) : SubscriptionStep<StartStepView>(subscriptionManager) {

        /**
         * Reading this builds the view if it is missing. It is false only while the view is null
         * or the option is hidden.
         */
        val isBrowseOptionAvailable: Boolean
            get() = view?.isBrowseOptionVisible() ?: false

        override fun prepareView(context: Context): StartStepView? {
            val stepView = StartStepView(context)

            // The browse option is shown only when browsing is not yet enabled in preferences.
            stepView.setBrowseOptionVisible(!VHXApplication.preferences.isBrowsingEnabled())

            stepView.onSelectedOption = startOptionListener(this, stepView)

            // Subscriptions are requested as soon as the view is built, and the results go to
            // startSubscriptionsListener.
            onSubscriptionsAvailable(callback = startSubscriptionsListener(stepView))

            return stepView
        }

        //region Interaction

        fun setBrowseOptionAvailable(available: Boolean) {
            view?.setBrowseOptionVisible(available)
        }

        //endregion

        //region Analytics Events

        internal fun sendAnalyticsEvent(chosenStep: SubscriptionStep<AbstractStepView>) {
            // Plans gives WELCOME_SIGN_UP when the browse option is visible and SIGN_UP otherwise.
            // Browse always gives WELCOME_BROWSE. SignIn gives WELCOME_SIGN_IN or SIGN_IN by the
            // same visibility rule. Any other step sends no event.
            val isBrowseOptionAvailable = isBrowseOptionAvailable

            val event: AnalyticsClient.Event

            val isPlansStep = chosenStep is Plans

            if (isPlansStep && isBrowseOptionAvailable) {
                event = AnalyticsClient.Event.WELCOME_SIGN_UP
            }
            else if (isPlansStep) {
                event = AnalyticsClient.Event.SIGN_UP
            }
            else if (chosenStep is Browse) {
                event = AnalyticsClient.Event.WELCOME_BROWSE
            }
            else {
                val isSignInStep = chosenStep is SignIn

                if (isSignInStep && isBrowseOptionAvailable) {
                    event = AnalyticsClient.Event.WELCOME_SIGN_IN
                }
                else if (isSignInStep) {
                    event = AnalyticsClient.Event.SIGN_IN
                }
                else {
                    return
                }
            }

            AnalyticsClient.sendEvent(event)
        }

        //endregion
    }

    class Plans(subscriptionManager: SubscriptionManager, previousStep: SubscriptionStep<AbstractStepView>? = null) : SubscriptionStep<PlansStepView>(subscriptionManager, previousStep) {

        override fun prepareView(context: Context): PlansStepView? {
            val stepView = PlansStepView(context)

            // Sent each time a view is built, which happens once per Plans step.
            AnalyticsClient.sendViewEvent(AnalyticsClient.View.CHECKOUT)

            stepView.onSelectedOption = {
                when (it) {
                    is PlansStepView.Option.FreeAccount -> {
                        // A free account passes no subscription id. The monthly and yearly plans
                        // pass theirs.
                        selectedSubscriptionOption()
                    }
                    is PlansStepView.Option.Monthly -> {
                        selectedSubscriptionOption(it.subscriptionId)
                    }
                    is PlansStepView.Option.Yearly -> {
                        selectedSubscriptionOption(it.subscriptionId)
                    }
                    is PlansStepView.Option.SignIn -> {
                        goNext(SignIn(subscriptionManager, previousStep = this))
                    }
                    is PlansStepView.Option.ShowTermsAndPrivacy -> {
                        WebViewActivity.launchFor(context, Branded.termsOfServiceUrl)
                    }
                    is PlansStepView.Option.Contact -> {
                        VHXApplication.openFeedbackEmailIntent()
                    }
                }
            }

            // Loading is shown before the fetch; the result is handed to
            // plansSubscriptionsListener.
            stepView.showLoading()
            onSubscriptionsAvailable(callback = plansSubscriptionsListener(stepView))

            return stepView
        }

        // region Interaction

        private fun selectedSubscriptionOption(subscriptionId: String? = null) {
            // The tapped event is sent only for a paid plan, because the id is null for a free
            // account.
            subscriptionId?.let {
                sendSubscriptionTappedEvent(it)
            }

            val step: SubscriptionStep<AbstractStepView>

            val previousStep = previousStep

            // When Plans was opened from ConfirmSubscription, that step is updated in place and
            // becomes the target, instead of a new step being stacked.
            if (previousStep is ConfirmSubscription) {
                previousStep.changeSubscription(subscriptionId)
                step = previousStep
            }
            else if (VHXApplication.preferences.isLoggedIn()) {
                val name = VHXApplication.preferences.getUserName()
                val email = VHXApplication.preferences.getUserEmail()
                val user = SubscriptionUser(name, email)
                // A logged-in user skips account creation and is confirmed with the stored name
                // and email, with forcePurchase set to true.
                step = ConfirmSubscription(subscriptionManager, subscriptionId, user, true, previousStep = this)
            }
            else {
                step = NewAccount(subscriptionManager, subscriptionId, false, previousStep = this)
            }

            // This holds only in the ConfirmSubscription branch. The flow then goes back to the
            // existing step through onBackPressed rather than pushing it a second time.
            if (step == this.previousStep) {
                onBackPressed()
            }
            else {
                goNext(step)
            }
        }

        // endregion

        // region Analytics Events

        private fun sendSubscriptionTappedEvent(subscriptionId: String) {
            AnalyticsClient.sendEvent(AnalyticsClient.Event.SUBSCRIBE_TAPPED, subscriptionId = subscriptionId)
            // Besides the event, the subscription list is fetched and given to
            // subscriptionTappedListener for this id.
            onSubscriptionsAvailable(callback = subscriptionTappedListener(subscriptionId))
        }

        // endregion
    }

    class SignIn(subscriptionManager: SubscriptionManager, private val autoSignIn: Boolean = false, previousStep: SubscriptionStep<AbstractStepView>? = null) : SubscriptionStep<SignInStepView>(subscriptionManager, previousStep) {

        override fun prepareView(context: Context): SignInStepView? {
            val stepView = SignInStepView(context)

            // The listener is attached before the automatic click below, so that click reaches it.
            stepView.onDoneWithEmail = signInDoneListener(this, stepView, context)

            if (autoSignIn) {
                // With autoSignIn, continue is clicked as soon as the view is built. This runs
                // only if continueButton is not null.
                stepView.continueButton?.performClick()
            }

            return stepView
        }
    }

    /**
     * The email is fixed at construction; every option below uses it.
     */
    class SignInPassword(subscriptionManager: SubscriptionManager, private val email: String, previousStep: SubscriptionStep<AbstractStepView>? = null) : SubscriptionStep<SignInPasswordStepView>(subscriptionManager, previousStep) {
        override fun prepareView(context: Context): SignInPasswordStepView? {
            val stepView = SignInPasswordStepView(context)

            stepView.onOptionSelected = {
                when (it) {
                    is SignInPasswordStepView.Option.SignInWithPassword -> {
                        authenticate(email, it.password)
                    }
                    is SignInPasswordStepView.Option.SignInWithMagicLink -> {
                        // Calls authenticate with no password.
                        authenticate(email)
                    }
                    is SignInPasswordStepView.Option.ForgotPassword -> {
                        val uri = Branded.forgotPasswordUrlForEmail(email)
                        // Opens the forgot-password address for this email with ACTION_VIEW.
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
                    }
                }
            }

            return stepView
        }
    }

    class NewAccount(subscriptionManager: SubscriptionManager, var subscriptionId: String? = null, val forcePurchase: Boolean = false, previousStep: SubscriptionStep<AbstractStepView>? = null) : SubscriptionStep<NewAccountStepView>(subscriptionManager, previousStep) {

        override fun prepareView(context: Context): NewAccountStepView? {
            val stepView = NewAccountStepView(context)

            // Sent each time a view is built.
            AnalyticsClient.sendEvent(AnalyticsClient.Event.COMMUNICATIONS_CONFIRMATION_VIEW)

            stepView.setOnSelectedOption(newAccountOptionListener(this, stepView, context))

            return stepView
        }

        //region Serialization

        override fun serializeData(): MutableMap<String, String> {
            val dataMap = super.serializeData()

            // A null id writes no key at all.
            subscriptionId?.let { dataMap["subscriptionId"] = it }

            return dataMap
        }

        override fun setupWithData(dataMap: Map<String, String>) {
            super.setupWithData(dataMap)

            // A missing key keeps the constructor value.
            dataMap["subscriptionId"]?.let { subscriptionId = it }
        }

        //endregion
    }

    class ConfirmSubscription(subscriptionManager: SubscriptionManager, internal var subscriptionId: String? = null, internal var subscriptionUser: SubscriptionUser? = null, internal val forcePurchase: Boolean = false, previousStep: SubscriptionStep<AbstractStepView>? = null) : SubscriptionStep<ConfirmAccountStepView>(subscriptionManager, previousStep) {

        /**
         * Created together with the step and given this step.
         */
        internal val paymentManager: SubscriptionStepPaymentManager = SubscriptionStepPaymentManager(this)

        /**
         * Updates the id at once. The displayed plan is replaced only after the subscription list
         * arrives. A null id, or an id with no match, sets the shown subscription to null.
         * `view?.` here builds the view if it is missing.
         */
        fun changeSubscription(subscriptionId: String?) {
            this.subscriptionId = subscriptionId

            onSubscriptionsAvailable {
                view?.subscription = it?.find { it.id == subscriptionId }
            }
        }

        override fun prepareView(context: Context): ConfirmAccountStepView? {
            val stepView = ConfirmAccountStepView(context)

            stepView.onSelectedOption = confirmOptionListener(this, stepView)
            // Copied when the view is built; later changes to subscriptionUser are not pushed to
            // the view.
            stepView.accountInfo = subscriptionUser

            onSubscriptionsAvailable {
                // subscriptionId is read when the list arrives, so a changeSubscription call made
                // before then is reflected.
                stepView.subscription = it?.find { it.id == subscriptionId }
            }

            return stepView
        }

        //region Serialization

        override fun serializeData(): MutableMap<String, String> {
            val dataMap = super.serializeData()

            subscriptionId?.let { dataMap["subscriptionId"] = it }
            // The user is stored as its own string inside the map, in the form toJsonFormat
            // produces, and is parsed back with Gson in setupWithData.
            subscriptionUser?.toJsonFormat()?.let { dataMap["subscriptionUser"] = it }

            return dataMap
        }

        override fun setupWithData(dataMap: Map<String, String>) {
            super.setupWithData(dataMap)

            // Unlike NewAccount, a missing key resets the id to null.
            subscriptionId = dataMap["subscriptionId"]

            subscriptionUser = dataMap["subscriptionUser"]?.let {
                Gson().fromJson(it, SubscriptionUser::class.java)
            }
        }

        //endregion
    }

    class Activation(subscriptionManager: SubscriptionManager, previousStep: SubscriptionStep<AbstractStepView>? = null) : SubscriptionStep<MagicLinkStepView>(subscriptionManager, previousStep) {

        /**
         * Back always asks for confirmation first; the base back logic runs only if the user
         * confirms.
         */
        override fun onBackPressed() {
            confirmBackPressed()
        }

        override fun prepareView(context: Context): MagicLinkStepView? {
            val stepView = MagicLinkStepView(context)

            stepView.state = MagicLinkStepView.State.WAITING_EMAIL
            // The target email comes from preferences, the same source used for resending and for
            // the status check.
            stepView.targetEmail = VHXApplication.preferences.subscriptionEmail

            stepView.onSelectedOption = {
                when (it) {
                    MagicLinkStepView.Option.RESEND_EMAIL -> {
                        // The state changes to sending before the request; the response goes to
                        // authenticateListener.
                        stepView.state = MagicLinkStepView.State.SENDING_EMAIL
                        val subscriptionEmail: String = VHXApplication.preferences.subscriptionEmail
                        authenticate(subscriptionEmail)
                    }
                    MagicLinkStepView.Option.OPEN_EMAIL_APP -> {
                        val intent = Intent(Intent.ACTION_MAIN)
                        intent.addCategory(Intent.CATEGORY_APP_EMAIL)
                        // Without this check, startActivity would throw ActivityNotFoundException
                        // when no email app is installed.
                        if (intent.resolveActivity(context.packageManager) == null) {
                            VHXApplication.showToast(R.string.support_no_email_client_error)
                        }
                        else {
                            context.startActivity(intent)
                        }
                    }
                    else -> Unit
                }
            }

            // The authentication check starts as soon as the view is built.
            startCheckAuthenticationThread()

            return stepView
        }

        private fun startCheckAuthenticationThread() {
            // The listener reports success with a string resource id. The message is resolved, and
            // a Success step is pushed with this Activation as its previous step.
            val mainCallback: (messageResourceId: Int) -> Unit = {
                goNext(Success(subscriptionManager, context.getString(it), this@Activation))
            }

            val subscriptionEmail: String = VHXApplication.preferences.subscriptionEmail
            val statusUrl: String = VHXApplication.preferences.statusUrl
            // The check is started with an email-only user and the status URL saved in
            // preferences.
            subscriptionManager.startCheckingAuthenticationStatus(SubscriptionUser(email = subscriptionEmail), statusUrl, checkAuthenticationListener(this@Activation, mainCallback))
        }

        internal fun changeSendEmailState() {
            // Shows EMAIL_SENT for 2000 ms and then returns to WAITING_EMAIL. The check is started
            // again after this.
            view?.state = MagicLinkStepView.State.EMAIL_SENT
            view?.postDelayed({ view?.state = MagicLinkStepView.State.WAITING_EMAIL }, 2000)

            startCheckAuthenticationThread()
        }

        fun confirmBackPressed() {
            // Only after confirmation does the step stop the authentication check and then run the
            // base back logic, which finishes the flow or goes back.
            promptForCancelConfirmation {
                subscriptionManager.stopCheckingAuthentication()
                super.onBackPressed()
            }
        }

        override fun finish() {
            // Finishing also asks first. promptForSignOutConfirmation sends Finish directly and
            // skips this prompt.
            promptForCancelConfirmation {
                subscriptionManager.stopCheckingAuthentication()
                super.finish()
            }
        }

        // region Interaction

        private fun promptForCancelConfirmation(action: () -> Unit): AlertDialog {
            // action runs only through cancelConfirmationListener on the confirm button. The
            // cancel button and dismissing the dialog leave the check running.
            return AlertDialog.Builder(context)
                    .setTitle(R.string.subscription_waiting_magic_link_dialog_title)
                    .setMessage(R.string.subscription_waiting_magic_link_dialog_message)
                    .setPositiveButton(R.string.subscription_waiting_magic_link_dialog_confirm, cancelConfirmationListener(action))
                    .setCancelable(true)
                    .setNegativeButton(R.string.subscription_waiting_magic_link_dialog_cancel, null)
                    .show()
        }
    }

    class SwitchAPIEndpoint(subscriptionManager: SubscriptionManager, val targetServerURI: String, previousStep: SubscriptionStep<AbstractStepView>? = null) : SubscriptionStep<AbstractStepView>(subscriptionManager, previousStep) {

        /**
         * Final, so back finishes the flow instead of returning.
         */
        override val isFinalStep = true

        override fun prepareView(context: Context): AbstractStepView? {
            // No view is ever built. The first read of view sends Finish and returns null, and
            // because null is not cached, each later read sends Finish again.
            finish()
            return null
        }
    }

    class Browse(subscriptionManager: SubscriptionManager, previousStep: SubscriptionStep<AbstractStepView>? = null) : SubscriptionStep<AbstractStepView>(subscriptionManager, previousStep) {

        override val isFinalStep = true

        /**
         * Same pattern as SwitchAPIEndpoint: the flow ends as soon as the view is first read.
         */
        override fun prepareView(context: Context): AbstractStepView? {
            finish()
            return null
        }
    }

    class Success(subscriptionManager: SubscriptionManager, var message: String, previousStep: SubscriptionStep<AbstractStepView>? = null) : SubscriptionStep<SuccessStepView>(subscriptionManager, previousStep) {

        /**
         * How long, in milliseconds, the message stays visible before the flow finishes.
         */
        private val SUCCESS_MESSAGE_INTERVAL = 3000L

        override val isFinalStep = true

        override fun prepareView(context: Context): SuccessStepView? {
            val stepView = SuccessStepView(context)

            stepView.message = message

            // The flow finishes by itself 3 seconds after the view is built. Because the step is
            // final, back also finishes at once.
            stepView.postDelayed({ finish() }, SUCCESS_MESSAGE_INTERVAL )

            return stepView
        }

        //region Serialization

        override fun serializeData(): MutableMap<String, String> {
            val dataMap = super.serializeData()

            // The message is always written, so a Success step always has this key.
            dataMap["message"] = message

            return dataMap
        }

        override fun setupWithData(dataMap: Map<String, String>) {
            super.setupWithData(dataMap)

            // A missing key keeps the message passed to the constructor.
            dataMap["message"]?.let { message = it }
        }

        //endregion
    }

    //endregion
}
