/*
 * Runs the password step of sign-in by inflating its layout into the given container and turning
 * button presses into Option values sent to onOptionSelected. Each of the three buttons disables
 * itself for one second and then hands itself to onButtonPressed, which picks the Option by
 * comparing the view with the stored fields. The password field refreshes the continue button's
 * enabled state on every change or validation. It also copies its text into passwordTextView,
 * which the checkbox fades in or out. The view fields stay null until createContentView runs, and
 * any id missing from the layout leaves its field null.
 */
package tv.vhx.ui.subscription

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.models.subscription.Password
import tv.vhx.extension.hideKeyboard
import tv.vhx.ui.subscription.utils.LineEditText
import tv.vhx.ui.subscription.utils.dismissKeyboardOnTouchFor
import java.util.concurrent.TimeUnit

class SignInPasswordStepView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractStepView(context, attributeSet, defStyleAttr) {

    /**
     * The choices reported to the callback; only SignInWithPassword carries data, the entered
     * text.
     */
    sealed class Option {
        class ForgotPassword: Option()
        class SignInWithMagicLink: Option()
        class SignInWithPassword(val password: String): Option()
    }

    var passwordField: LineEditText? = null
    var passwordTextView: TextView? = null
    var showPasswordCheckbox: CheckBox? = null
    var forgotPasswordButton: TextView? = null
    var continueButton: View? = null
    private var magicLinkButton: View? = null

    /**
     * When null, button presses still validate the field but report nothing.
     */
    var onOptionSelected: ((Option) -> Unit)? = null

    override fun createContentView(container: ViewGroup?) {
        inflate(context, R.layout.subscription_sign_in_password_layout, container)

        forgotPasswordButton = findViewById<TextView?>(R.id.sign_in_forgot_password_button)?.also {
            it.setOnClickListener { _ ->
                it.isEnabled = false
                // Re-enabling after 1000 ms drops repeated taps within that second; the other two
                // buttons use the same guard.
                it.postDelayed({ it.isEnabled = true }, TimeUnit.SECONDS.toMillis(1))
                onButtonPressed(it)
            }
        }

        continueButton = findViewById<View?>(R.id.sign_in_password_continue)?.also {
            it.setOnClickListener { _ ->
                it.isEnabled = false
                it.postDelayed({ it.isEnabled = true }, TimeUnit.SECONDS.toMillis(1))
                onButtonPressed(it)
            }
        }

        magicLinkButton = findViewById<View?>(R.id.sign_in_password_magic_link_button)?.also {
            it.setOnClickListener { _ ->
                it.isEnabled = false
                it.postDelayed({ it.isEnabled = true }, TimeUnit.SECONDS.toMillis(1))
                onButtonPressed(it)
            }
        }

        passwordField = findViewById<LineEditText?>(R.id.sign_in_password_field)?.also { field ->
            getStepRootView()?.dismissKeyboardOnTouchFor(listOf(field.editText))
            field.validateWhileEditing = false

            // Besides returning validity, each validation pass refreshes the continue button as a
            // side effect.
            field.textValidator = {
                updateContinueButtonState()
                Password.isValidPassword(it)
            }
            field.onTextChangedAction = {
                updateContinueButtonState()
                passwordTextView?.text = it
            }
            // The editor's done action submits as if continue were tapped; the keyboard is hidden
            // only for a valid password.
            field.onEditingDoneAction = { text, _ ->
                if (Password.isValidPassword(text)) {
                    field.editText?.hideKeyboard()
                }
                onButtonPressed(continueButton)
            }
        }
        passwordTextView = findViewById(R.id.sign_in_password_textview)
        showPasswordCheckbox = findViewById<CheckBox?>(R.id.sign_in_show_password_checkbox)?.also { cb ->
            cb.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    passwordTextView?.apply {
                        // Visibility is set at the start so the 300 ms fade-in is seen; the
                        // fade-out below sets GONE only once it ends.
                        animate().alpha(1f).setDuration(300)
                            .withStartAction { visibility = View.VISIBLE }
                            .withEndAction {
                                // password is visible
                            }.start()
                    }
                } else if (!isChecked) {
                    passwordTextView?.apply {
                        animate().alpha(0f).setDuration(300)
                            .withEndAction {
                                // password is hidden
                                visibility = View.GONE
                            }.start()
                    }
                }
            }
            // CheckBox notifies its listener only when the state changes, so this fires nothing if
            // it is already unchecked.
            cb.isChecked = false
        }

        titleTextView.setText(R.string.subscription_sign_in)
        // With AVOD enabled, the formatted title replaces the default set above.
        if (VHXApplication.preferences.isAVODEnabled()) {
            titleTextView.text = context.getString(R.string.avod_sign_in_title, context.getString(R.string.svod_title))
        }

        // Sets the starting state from the field's current text, so the button is disabled unless
        // that text already passes.
        updateContinueButtonState()
    }

    private fun updateContinueButtonState() {
        continueButton?.isEnabled = Password.isValidPassword(passwordField?.text)
    }

    internal fun onButtonPressed(button: View?) {
        // Branches match by equality in order, so a null argument hits the first field that is
        // null; for example, onButtonPressed(null) lands in the continue branch when
        // continueButton was not found.
        when (button) {
            continueButton -> {
                val text = passwordField?.text
                // Submits only when text exists and the field's validate() passes; otherwise
                // validate() is still called on the field.
                if (text != null && passwordField?.validate() == true) {
                    onOptionSelected?.invoke(Option.SignInWithPassword(text))
                } else {
                    passwordField?.validate()
                }
            }
            magicLinkButton -> onOptionSelected?.invoke(Option.SignInWithMagicLink())
            forgotPasswordButton -> onOptionSelected?.invoke(Option.ForgotPassword())
        }
    }
}
