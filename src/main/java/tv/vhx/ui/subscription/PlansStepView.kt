/*
 * Shows the subscription plans step. It inflates a layout with plan, sign-in, contact and terms
 * buttons, sets the title and description from the AVOD setting and the login state, and reports
 * each tap as an Option. Every button is wired through onClick, which blocks repeat taps, and then
 * through onButtonPressed, which maps the view id to an Option and passes it to onSelectedOption.
 * setupForSubscriptions fills the monthly and yearly buttons and stores each subscription id in
 * the button's tag. It has an effect only after createContentView has bound the views.
 */
package tv.vhx.ui.subscription

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.extension.setHtmlText
import tv.vhx.inapp.Subscription
import tv.vhx.ui.subscription.utils.IconDescriptionButton
import tv.vhx.ui.subscription.utils.formattedDescription
import tv.vhx.ui.subscription.utils.formattedTitle
import tv.vhx.util.Branded
import java.util.concurrent.TimeUnit

class PlansStepView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AbstractStepView(context, attrs, defStyleAttr) {

    // Button options

    sealed class Option {
        object FreeAccount : Option()
        /**
         * subscriptionId is read from the tapped button's tag, which setupForSubscriptions fills
         * with the matching subscription's id.
         */
        class Monthly(val subscriptionId: String) : Option()
        class Yearly(val subscriptionId: String) : Option()
        object SignIn : Option()
        object ShowTermsAndPrivacy : Option()
        object Contact : Option()
    }

    // Views

    var termsTextView: TextView? = null
    /**
     * These stay null until createContentView binds them, so each access goes through a safe call.
     */
    private var freeAccountButton: IconDescriptionButton? = null
    private var monthlyButton: IconDescriptionButton? = null
    private var yearlyButton: IconDescriptionButton? = null
    private var signInButton: TextView? = null
    private var contactButton: TextView? = null

    // Listeners

    var onSelectedOption: ((Option) -> Unit)? = null


    // Setup

    @SuppressLint("StringFormatInvalid")
    override fun createContentView(container: ViewGroup?) {
        View.inflate(context, R.layout.subscription_plans_layout, container)

        // buttons

        termsTextView = findViewById(R.id.subscription_plans_terms_button)
        termsTextView?.setHtmlText(context.getString(R.string.subscription_account_tos, Branded.termsOfServiceUrl, Branded.privacyPolicyUrl))
        // A tap opens the terms in WebViewActivity (ShowTermsAndPrivacy), not the links in a browser
        termsTextView?.movementMethod = null
        termsTextView?.onClick { onButtonPressed(it) }

        freeAccountButton = findViewById(R.id.subscription_plans_free_account_button)
        freeAccountButton?.onClick { onButtonPressed(it) }

        monthlyButton = findViewById(R.id.subscription_plans_monthly_button)
        monthlyButton?.onClick { onButtonPressed(it) }

        yearlyButton = findViewById(R.id.subscription_plans_yearly_button)
        yearlyButton?.onClick { onButtonPressed(it) }

        signInButton = findViewById(R.id.subscription_plans_sign_in_button)
        signInButton?.onClick { onButtonPressed(it) }

        contactButton = findViewById(R.id.subscription_plans_contact_button)
        contactButton?.setHtmlText(context.getString(R.string.subscription_contact_support))
        contactButton?.onClick { onButtonPressed(it) }

        // content

        titleTextView.text = context.getString(R.string.subscription_sign_up_title, context.getString(R.string.svod_title))
        descriptionTextView.setText(R.string.subscription_sign_up_description)

        // This runs after the default texts are set, so in AVOD mode it replaces them and shows
        // only the free-account plan. A later setupForSubscriptions call still makes matching paid
        // buttons visible again.
        if (VHXApplication.preferences.isAVODEnabled) {
            titleTextView.setText(R.string.avod_sign_up_title)
            descriptionTextView.text = context.getString(R.string.avod_sign_up_description)

            freeAccountButton?.setDescription(context.getString(R.string.avod_no_credit_card))

            freeAccountButton?.visibility = View.VISIBLE
            monthlyButton?.visibility = View.GONE
            yearlyButton?.visibility = View.GONE
        }

        // This check comes after the AVOD branch, so a logged-in user with a customer record sees
        // the renew title whatever the AVOD setting.
        if (VHXApplication.preferences.isLoggedIn) {
            if (VHXApplication.preferences.customer != null) {
                titleTextView.text = context.getString(R.string.subscription_renew_title, Branded.name)
                descriptionTextView.text = context.getString(R.string.subscription_renew_message)
            }

            // The sign-in button is dimmed and disabled, so it only shows which email is signed in
            // and sends no SignIn option.
            signInButton?.alpha = 0.5f
            signInButton?.isEnabled = false
            signInButton?.text = String.format(context.getString(R.string.subscription_signed_in_as), VHXApplication.preferences.getSubscriptionEmail())
        } else {
            signInButton?.alpha = 1f
            signInButton?.isEnabled = true
            signInButton?.setHtmlText(context.getString(R.string.subscription_plans_sign_in))
        }

    }

    fun setupForSubscriptions(subscriptions: List<Subscription>) {
        for (subscription in subscriptions) {
            // Only ids equal to the two Branded ids reach a button; any other subscription is
            // skipped. If the list has the monthly id twice, the second entry overwrites the first
            // one's title, description and tag.
            val button = when (subscription.id) {
                Branded.monthlySubscriptionId -> { monthlyButton }
                Branded.yearlySubscriptionId -> { yearlyButton }
                else -> { null }
            }

            button?.setTitle(subscription.formattedTitle(context))
            button?.setDescription(subscription.formattedDescription(context))
            // onButtonPressed casts this tag back to String to build Monthly or Yearly.
            button?.tag = subscription.id
            button?.visibility = View.VISIBLE
        }
    }

    // Click listener that disables the view for one second after each tap
    private inline fun View.onClick(crossinline action: (View) -> Unit) {
        setOnClickListener {
            isEnabled = false
            // Taps land on a disabled view for the next 1000 ms, so a double tap within a second
            // sends only one Option. The view is re-enabled whatever the action did.
            postDelayed({ isEnabled = true }, TimeUnit.SECONDS.toMillis(1))
            action(this)
        }
    }

    private fun onButtonPressed(view: View) {
        // Any id not listed here falls through to SignIn, which in this layout is the sign-in
        // button.
        val option = when (view.id) {
            R.id.subscription_plans_free_account_button -> { Option.FreeAccount }
            R.id.subscription_plans_monthly_button -> { Option.Monthly(view.tag as String) }
            R.id.subscription_plans_yearly_button -> { Option.Yearly(view.tag as String) }
            R.id.subscription_plans_contact_button -> { Option.Contact }
            R.id.subscription_plans_terms_button -> { Option.ShowTermsAndPrivacy }

            else -> { Option.SignIn }
        }

        // If no listener is set, the tap is dropped. The view is still disabled for one second.
        onSelectedOption?.invoke(option)
    }
}
