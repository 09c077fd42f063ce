/*
 * Builds the first screen of the subscription flow, offering subscribe, browse, sign-in, restore
 * and contact actions. Each button disables itself for one second on click, then passes its view
 * id to onButtonPressed. That method maps the id to an Option and reports it through
 * onSelectedOption. The texts and visibility of the views depend on the AVOD preference and on the
 * Branded flags signInOnly, allowRestoringPurchases and hasFreeTrial. The sign-in-only block runs
 * after the AVOD block, so where both set the same view, the sign-in-only values win.
 */
package tv.vhx.ui.subscription

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.extension.setHtmlText
import tv.vhx.ui.subscription.utils.IconDescriptionButton
import tv.vhx.util.Branded
import tv.vhx.util.ui.theme.ThemeManager
import java.util.concurrent.TimeUnit

class StartStepView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AbstractStepView(context, attrs, defStyleAttr) {

    /**
     * These values are reported to onSelectedOption; SIGN_IN is also the fallback for any id that
     * is not otherwise matched.
     */
    enum class Option {
        SUBSCRIBE, BROWSE, SIGN_IN, RESTORE, CONTACT
    }

    private var signInButton: IconDescriptionButton? = null

    private var subscribeButton: IconDescriptionButton? = null

    private var browseButton: IconDescriptionButton? = null

    private var restoreButton: View? = null

    private var contactButton: TextView? = null

    private var termsTextView: TextView? = null

    var onSelectedOption: ((Option) -> Unit)? = null

    override fun createContentView(container: ViewGroup?) {
        View.inflate(context, R.layout.subscription_start_layout, container)

        // The rule is added only when the root's params are RelativeLayout params; with any other
        // type the cast yields null and nothing changes.
        getStepRootView()?.layoutParams?.let {
            // Force to align the container to the bottom
            (it as? RelativeLayout.LayoutParams)?.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        }
        getContentContainerView()?.layoutParams?.let {
            // Let the content container wrap its content
            it.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        // Resolves the theme attribute to a drawable resource id, then loads that drawable as the
        // step's logo.
        val logo = ThemeManager.getAttributeDrawable(context, R.attr.floatingLogo)
        logoDrawable = ContextCompat.getDrawable(context, logo)

        termsTextView = findViewById<TextView>(R.id.start_terms_button)
        termsTextView?.apply {
            // The terms-of-service and privacy-policy URLs are put into the string, which is then
            // rendered as HTML.
            val terms = context.getString(R.string.subscription_account_tos, Branded.termsOfServiceUrl, Branded.privacyPolicyUrl)
            setHtmlText(terms)
        }

        contactButton = findViewById<TextView>(R.id.start_contact_button)
        contactButton?.apply {
            val contact = context.getString(R.string.subscription_contact_support)
            setHtmlText(contact)

            setOnClickListener {
                // Disable button
                isEnabled = false
                // Uses the same one-second lockout as every other button here; the id passed on is
                // this view's own.
                postDelayed({ isEnabled = true }, TimeUnit.SECONDS.toMillis(1))
                onButtonPressed(id)
            }
        }

        subscribeButton = findViewById<IconDescriptionButton>(R.id.start_subscribe_button)?.apply {
            setOnClickListener {
                // Disable button
                isEnabled = false
                postDelayed({ isEnabled = true }, TimeUnit.SECONDS.toMillis(1))
                onButtonPressed(id)
            }
        }

        browseButton = findViewById<IconDescriptionButton>(R.id.start_browse_button)?.apply {
            setOnClickListener {
                // Disable button
                isEnabled = false
                postDelayed({ isEnabled = true }, TimeUnit.SECONDS.toMillis(1))
                onButtonPressed(id)
            }
        }

        restoreButton = findViewById<View>(R.id.start_restore_button)?.apply {
            setOnClickListener {
                // Disable button
                isEnabled = false
                postDelayed({ isEnabled = true }, TimeUnit.SECONDS.toMillis(1))
                onButtonPressed(id)
            }
        }

        // Two layout variants of the sign-in button exist. Only the one chosen here gets a click
        // listener and is made visible; the other is left as the layout defines it.
        val signInButtonId = when (Branded.signInOnly) {
            true -> R.id.start_sign_in_only_sign_in_button
            false -> R.id.start_sign_in_button
        }
        signInButton = findViewById<IconDescriptionButton>(signInButtonId)?.apply {
            setOnClickListener {
                // Disable button
                isEnabled = false
                postDelayed({ isEnabled = true }, TimeUnit.SECONDS.toMillis(1))
                onButtonPressed(id)
            }
            visibility = View.VISIBLE
        }

        // Runs before the AVOD branch, so in AVOD mode the free-account title set there replaces
        // this one.
        updateSubscribeButton()

        if (!VHXApplication.preferences.isAVODEnabled) {
            titleTextView.text = context.getString(R.string.subscription_title, context.getString(R.string.svod_title))
            descriptionTextView.text = context.getString(R.string.subscription_description)
        } else {
            titleTextView.text = context.getString(R.string.avod_title, context.getString(R.string.svod_title))
            descriptionTextView.text = context.getString(R.string.avod_description)
            subscribeButton?.setTitle(context.getString(R.string.avod_create_free_account))
            restoreButton?.visibility = View.GONE
            termsTextView?.visibility = View.VISIBLE
            contactButton?.visibility = View.VISIBLE
        }

        // In sign-in-only mode the subscribe button is hidden, and the restore button is hidden
        // too unless restoring purchases is allowed. INVISIBLE keeps the terms view's space in the
        // layout, unlike GONE.
        if (Branded.signInOnly) {
            descriptionTextView.text = context.getString(R.string.account_sign_in_only_description)
            subscribeButton?.visibility = View.GONE
            if (!Branded.allowRestoringPurchases) {
                restoreButton?.visibility = View.GONE
            }
            termsTextView?.visibility = View.INVISIBLE
        }
    }

    /**
     * Returns false when the button is GONE or INVISIBLE, and also when the button was not found.
     */
    fun isBrowseOptionVisible(): Boolean = browseButton?.visibility == View.VISIBLE

    fun setBrowseOptionVisible(value: Boolean) {
        browseButton?.visibility = when (value) {
            true -> View.VISIBLE
            false -> View.GONE
        }
    }

    /**
     * Calling this again later also replaces the AVOD free-account title set during
     * createContentView.
     */
    fun updateSubscribeButton() {
        subscribeButton?.setTitle(
            when {
                Branded.hasFreeTrial -> context.getString(R.string.subscription_item_1_title)
                else                 -> context.getString(R.string.subscription_subscribe)
            }
        )
    }

    /**
     * Both sign-in button variants fall into the else branch; for example,
     * start_sign_in_only_sign_in_button yields SIGN_IN.
     */
    internal fun onButtonPressed(id: Int) {
        val option = when (id) {
            R.id.start_subscribe_button -> Option.SUBSCRIBE
            R.id.start_browse_button -> Option.BROWSE
            R.id.start_restore_button -> Option.RESTORE
            R.id.start_contact_button -> Option.CONTACT
            else -> Option.SIGN_IN
        }

        // Does nothing when no listener is set.
        onSelectedOption?.invoke(option)
    }
}
