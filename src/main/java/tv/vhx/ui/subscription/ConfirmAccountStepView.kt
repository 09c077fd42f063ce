/*
 * Shows the confirmation step of a subscription: the chosen plan, the account details and a
 * subscribe button. For trials of 30 days or more, the button is gated by an acceptance checkbox.
 * The view never acts on a choice itself; each tap is reported through onSelectedOption as an
 * Option subtype. The subscription setter fills the plan box, the privacy text and the checkbox
 * state, and the accountInfo setter fills the account box. createContentView binds the views and
 * their listeners while the base class is being constructed.
 */
package tv.vhx.ui.subscription

import android.content.Context
import android.support.v7.widget.AppCompatCheckBox
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.models.subscription.SubscriptionUser
import tv.vhx.extension.setHtmlText
import tv.vhx.extension.showDialogIfNotFinishing
import tv.vhx.inapp.Subscription
import tv.vhx.ui.subscription.utils.IconDescriptionButton
import tv.vhx.ui.subscription.utils.InfoActionBox
import tv.vhx.ui.subscription.utils.formattedDescription
import tv.vhx.ui.subscription.utils.formattedTitle
import tv.vhx.util.Branded

class ConfirmAccountStepView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AbstractStepView(context, attrs, defStyleAttr) {

    private var subscriptionInfoBox: InfoActionBox? = null
    private var accountInfoBox: InfoActionBox? = null
    private var subscribeButton: IconDescriptionButton? = null
    private var checkBox: AppCompatCheckBox? = null
    private var privacyTextView: TextView? = null
    /**
     * If this is null, taps on the edit actions and on subscribe are ignored.
     */
    var onSelectedOption: ((Option) -> Unit)? = null

    var subscription: Subscription? = null
        set(subscription) {
            field = subscription
            // Setting null stores it but leaves whatever was displayed before.
            if (subscription != null) {

                subscriptionInfoBox?.title = formattedTitle(subscription, context)
                subscriptionInfoBox?.description = formattedDescription(subscription, context)

                // Only an exact match with the monthly id gets monthly wording; any other id gets
                // the yearly text.
                val isMonthly = subscription.id == Branded.monthlySubscriptionId
                val periodStringRes = if (isMonthly) R.string.subscription_confirm_monthly else R.string.subscription_confirm_yearly
                val periodString = VHXApplication.getString(periodStringRes)

                // The argument order (terms URL, privacy URL, name, description, period) must
                // match the placeholders in the string resource.
                val privacyHtml = context.getString(R.string.subscription_privacy_message,
                    Branded.termsOfServiceUrl,
                    Branded.privacyPolicyUrl,
                    Branded.name,
                    formattedDescription(subscription, context),
                    periodString)
                privacyTextView?.setHtmlText(privacyHtml)

                checkBox?.apply {
                    // show/hide check button if free trial is 30 days or greater
                    val is30orGreaterFreeTrial = subscription.trialPeriod >= 30
                    visibility = if (is30orGreaterFreeTrial) View.VISIBLE else View.GONE
                    subscribeButton?.alpha = if (is30orGreaterFreeTrial && !isChecked) 0.4f else 1f
                    if (is30orGreaterFreeTrial) {
                        // Sent every time a qualifying subscription is assigned, not once per
                        // screen.
                        AnalyticsClient.sendEvent(AnalyticsClient.Event.TRIAL_CONFIRMATION_VIEW)
                    }
                }
            }
        }

    var accountInfo: SubscriptionUser? = null
        set(subscriptionUser) {
            field = subscriptionUser
            // A null user passes null for both the title and the description.
            accountInfoBox?.title = subscriptionUser?.email
            accountInfoBox?.description = subscriptionUser?.name
        }

    override fun createContentView(container: ViewGroup?) {
        View.inflate(context, R.layout.subscription_confirm_account_layout, container)

        titleTextView.setText(R.string.subscription_confirm_info)

        subscriptionInfoBox = findViewById(R.id.subscription_confirm_subscription_info_box)
        // A new instance is created on each tap, and the Option subclasses do not override equals,
        // so receivers should tell choices apart by type.
        subscriptionInfoBox?.setOnActionButtonPressed { onSelectedOption?.invoke(Option.EditSubscription()) }

        accountInfoBox = findViewById(R.id.subscription_confirm_account_info_box)
        accountInfoBox?.setOnActionButtonPressed { onSelectedOption?.invoke(Option.EditAccount()) }

        privacyTextView = findViewById(R.id.subscription_confirm_privacy_policy)

        subscribeButton = findViewById(R.id.subscription_confirm_subscribe_button)
        subscribeButton?.setOnClickListener { onButtonPressed() }

        checkBox = findViewById(R.id.subscription_confirm_check_box)
        checkBox?.setOnCheckedChangeListener { _, isChecked ->
            subscribeButton?.apply {
                // Uses the same dimming rule as the subscription setter, so the button's look
                // follows both the checkbox visibility and its state.
                alpha = if (checkBox?.visibility == View.VISIBLE && !isChecked) 0.4f else 1f
            }

            // Analytics
            if (isChecked) {
                // Only checking the box is reported; unchecking it sends no event.
                AnalyticsClient.sendEvent(AnalyticsClient.Event.TRIAL_CONFIRMATION_CONFIRM)
            }
        }

        // hide edit button for Logged in user
        if (VHXApplication.preferences.isLoggedIn()) {
            subscriptionInfoBox?.actionButton?.visibility = View.GONE
            accountInfoBox?.actionButton?.visibility = View.GONE
        }
    }

    private fun onButtonPressed() {
        // Accepted when the checkbox is hidden, when it is checked, or when it was never found
        // (null gives true).
        val isAccepted = checkBox?.let {
            (it.visibility != View.VISIBLE) || (it.visibility == View.VISIBLE && it.isChecked)
        } ?: true

        if (isAccepted) {
            onSelectedOption?.invoke(Option.Subscribe())
        } else {
            // The dialog's only button is a negative one with no listener, so it just dismisses
            // the dialog and the user stays on this step.
            context.showDialogIfNotFinishing {
                it.setMessage(R.string.subscription_confirm_accept_dialog)
                it.setNegativeButton(R.string.subscription_confirm_accept_button, null)
            }
        }
    }

    /**
     * Sealed, so a when over Option can cover all three choices without an else branch.
     */
    sealed class Option {
        class Subscribe : Option()
        class EditAccount : Option()
        class EditSubscription : Option()
    }
}
