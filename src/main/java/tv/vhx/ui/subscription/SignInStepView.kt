/*
 * Shows the sign-in step of the subscription flow: an email field prefilled from the stored
 * subscription email, and a continue button. Each text change or validator run re-checks the field
 * with isEmail, and the button is enabled only when that check passes. Both a button tap and the
 * keyboard's done action go through onButtonPressed. A valid email is saved to preferences and
 * then passed to onDoneWithEmail; an invalid one calls validate() on the field instead.
 */
package tv.vhx.ui.subscription

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.extension.hideKeyboard
import tv.vhx.extension.isEmail
import tv.vhx.ui.subscription.utils.LineEditText
import tv.vhx.ui.subscription.utils.dismissKeyboardOnTouchFor
import java.util.concurrent.TimeUnit

class SignInStepView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AbstractStepView(context, attrs, defStyleAttr) {

    var continueButton: View? = null

    var emailField: LineEditText? = null

    /**
     * Receives the email only after it has passed isEmail and been saved to preferences.
     */
    var onDoneWithEmail: ((String) -> Unit)? = null

    override fun createContentView(container: ViewGroup?) {
        View.inflate(context, R.layout.subscription_signin_layout, container)

        continueButton = findViewById<View>(R.id.signin_continue)?.apply {
            setOnClickListener {
                // Disable button
                isEnabled = false
                // Re-enables the button after 1000 ms, so repeated taps within that second are
                // ignored.
                postDelayed({ isEnabled = true }, TimeUnit.SECONDS.toMillis(1))
                onButtonPressed(this)
            }
        }

        emailField = findViewById<LineEditText>(R.id.signin_email)?.apply {
            getStepRootView()?.dismissKeyboardOnTouchFor(listOf(editText))

            editText?.setText(VHXApplication.preferences.subscriptionEmail)

            // The validator refreshes the button state as a side effect, then returns whether the
            // text is an email.
            setTextValidator {
                updateContinueButtonState()
                isEmail(it)
            }
            setOnTextChangedAction {
                updateContinueButtonState()
            }
            // Runs whether or not the email is valid: the call below reuses the continue-button
            // path, so invalid input reaches validate() there.
            setOnEditingDoneAction { text, _ ->
                if (isEmail(text)) {
                    // We're done, close keyboard
                    editText?.hideKeyboard()
                }

                onButtonPressed(continueButton)
            }
            // The button still follows each keystroke through the text-changed action above.
            setValidateWhileEditing(false)
        }

        titleTextView.setText(R.string.subscription_sign_in)

        // Replaces the title set just above, so this order decides which title wins.
        if (VHXApplication.preferences.isAVODEnabled) {
            titleTextView.text = context.getString(R.string.avod_sign_in_title, context.getString(R.string.svod_title))
            descriptionTextView.text = context.getString(R.string.subscription_item_3_description)
        }

        // Sets the initial state, so a prefilled valid email enables the button at once.
        updateContinueButtonState()
    }

    private fun saveSubscriptionEmail() {
        VHXApplication.preferences.subscriptionEmail = emailField?.text
    }

    private fun updateContinueButtonState() {
        continueButton?.isEnabled = isEmail(emailField?.text)
    }

    internal fun onButtonPressed(target: View?) {
        when (target) {
            // Matches by equality with the stored button reference.
            continueButton -> {
                val email = emailField?.text

                if (isEmail(email)) {
                    saveSubscriptionEmail()

                    // The !! relies on isEmail having rejected a null email.
                    onDoneWithEmail?.invoke(email!!)
                } else {
                    emailField?.validate()
                }
            }
        }
    }
}
