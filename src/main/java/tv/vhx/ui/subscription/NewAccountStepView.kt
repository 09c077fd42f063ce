/*
 * Builds the new account form and turns a valid submission into a CreateAccount option for the
 * listener set with setOnSelectedOption. createContentView inflates the layout, picks titles by
 * whether AVOD is on, gives each field its validator, prefills the email saved earlier and hides
 * the password field for brands without passwords. Pressing create checks the relevant fields,
 * saves the email to preferences and passes name, email and password to the listener.
 */
package tv.vhx.ui.subscription

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.models.subscription.Password
import tv.vhx.api.models.subscription.SubscriptionUser
import tv.vhx.extension.hideKeyboard
import tv.vhx.extension.isEmail
import tv.vhx.ui.subscription.utils.LineEditText
import tv.vhx.ui.subscription.utils.dismissKeyboardOnTouchFor
import tv.vhx.util.Branded
import java.util.concurrent.TimeUnit

/**
 * The new account form: name, email and, for brands that sign in with a password, a password.
 */
class NewAccountStepView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractStepView(context, attrs, defStyleAttr) {

    sealed class Option {
        class CreateAccount(val subscriptionUser: SubscriptionUser) : Option()
    }

    private var nameField: LineEditText? = null
    private var emailField: LineEditText? = null
    private var passwordField: LineEditText? = null
    private var onSelectedOption: ((Option) -> Unit)? = null

    fun setOnSelectedOption(listener: (Option) -> Unit) {
        onSelectedOption = listener
    }

    override fun createContentView(container: ViewGroup?) {
        View.inflate(context, R.layout.subscription_new_account_layout, container)

        // With AVOD the description is replaced as well; otherwise only the title changes and the
        // layout's description stays.
        if (VHXApplication.preferences.isAVODEnabled) {
            titleTextView.setText(R.string.avod_sign_up_title)
            descriptionTextView.setText(R.string.avod_sign_up_description)
        } else {
            titleTextView.setText(R.string.subscription_new_account_title)
        }

        nameField = findViewById<LineEditText>(R.id.new_account_name)?.apply {
            setTextValidator { !it.isNullOrBlank() }
        }
        emailField = findViewById<LineEditText>(R.id.new_account_email)?.apply {
            setTextValidator { isEmail(it) }
            // An empty saved email is not written into the field.
            VHXApplication.preferences.subscriptionEmail?.takeIf { it.isNotEmpty() }?.let { editText.setText(it) }
        }
        passwordField = findViewById<LineEditText>(R.id.new_account_password)?.apply {
            setTextValidator { Password.isValidPassword(it) }
            // GONE leaves the field in place, so onCreatePressed leaves it out by the same Branded
            // flag rather than by its visibility.
            visibility = if (Branded.hasPassword) View.VISIBLE else View.GONE
        }
        getStepRootView()?.dismissKeyboardOnTouchFor(listOf(nameField?.editText, emailField?.editText, passwordField?.editText))

        findViewById<View>(R.id.new_account_create_button)?.apply {
            setOnClickListener {
                // The button stays disabled for one second after each press, so a second tap
                // within that second does nothing.
                isEnabled = false
                postDelayed({ isEnabled = true }, TimeUnit.SECONDS.toMillis(1))
                onCreatePressed()
            }
        }
    }

    private fun onCreatePressed() {
        // The password field joins the checked fields only when the brand uses passwords.
        val fields = listOfNotNull(nameField, emailField, passwordField?.takeIf { Branded.hasPassword })
        // Every field is validated, so each invalid one shows its error at once.
        if (fields.map { it.validate() }.all { it }) {
            val email = emailField?.text ?: return
            emailField?.editText?.hideKeyboard()
            // Later steps (magic link, automatic sign in) read the email from here.
            VHXApplication.preferences.subscriptionEmail = email
            // Brands without passwords send a null password, even if the hidden field holds text.
            val password = if (Branded.hasPassword) passwordField?.text else null
            onSelectedOption?.invoke(Option.CreateAccount(SubscriptionUser(nameField?.text, email, password)))
        }
    }
}
