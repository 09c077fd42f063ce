/*
 * Shows a step that names targetEmail and offers two buttons: resend and open an email app.
 * createContentView inflates the layout, binds both buttons and resets state to WAITING_EMAIL. The
 * state setter then drives the resend button's title and enabled flag and the loading indicator.
 * Each tap is mapped to an Option and passed to onSelectedOption.
 */
package tv.vhx.ui.subscription

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import tv.vhx.R
import tv.vhx.ui.subscription.utils.IconDescriptionButton
import java.util.concurrent.TimeUnit

class MagicLinkStepView @JvmOverloads constructor(context: Context,
                                                  attrs: AttributeSet? = null,
                                                  defStyleAttr: Int = 0)
    : AbstractStepView(context, attrs, defStyleAttr) {

    enum class State {
        WAITING_EMAIL,
        SENDING_EMAIL,
        EMAIL_SENT
    }

    enum class Option {
        RESEND_EMAIL,
        OPEN_EMAIL_APP
    }

    var resendEmailButton: IconDescriptionButton? = null
    var openEmailAppButton: IconDescriptionButton? = null

    /**
     * Every assignment reformats the description with the new address, null included.
     */
    var targetEmail: String? = null
        set(targetEmail) {
            field = targetEmail
            descriptionTextView.text = context.getString(R.string.subscription_waiting_email, targetEmail)
        }

    /**
     * While this is null, button taps select nothing.
     */
    var onSelectedOption: ((Option) -> Unit)? = null

    /**
     * Each assignment re-applies the UI, even for an unchanged state. Before createContentView the
     * buttons are null, so only the loading calls take effect.
     */
    var state: State = State.WAITING_EMAIL
        set(state) {
            field = state
            when (state) {
                State.WAITING_EMAIL ->
                    resendEmailButton?.apply {
                        isEnabled = true
                        setTitle(context.getString(R.string.subscription_resend_email))
                    }
                // Only loading is shown; the resend button keeps whatever title and enabled flag
                // it had.
                State.SENDING_EMAIL ->
                    showLoading()
                State.EMAIL_SENT -> {
                    hideLoading()
                    resendEmailButton?.apply {
                        isEnabled = false
                        setTitle(context.getString(R.string.subscription_email_sent))
                    }
                }
            }
        }

    override fun createContentView(container: ViewGroup?) {
        titleTextView.text = context.getString(R.string.subscription_check_your_inbox)

        View.inflate(context, R.layout.subscription_magic_link_layout, container)

        // If the layout lacks this id, the result is null and the safe call skips wiring the
        // listener.
        resendEmailButton = findViewById(R.id.magic_link_resend_email_button)
        resendEmailButton?.apply {
            setOnClickListener {
                // Disabled for 1000 ms after a tap, so further taps in that second are dropped;
                // it stays disabled if the email was sent meanwhile.
                isEnabled = false
                postDelayed({
                    isEnabled = state != State.EMAIL_SENT
                }, TimeUnit.SECONDS.toMillis(1))

                onButtonPressed(this)
            }
        }

        openEmailAppButton = findViewById(R.id.magic_link_open_email_button)
        openEmailAppButton?.let { openEmailAppButton ->
            val emailIntent = Intent(Intent.ACTION_MAIN)
            emailIntent.addCategory(Intent.CATEGORY_APP_EMAIL)

            // When no activity handles the email-app main intent, the button is hidden and never
            // gets a listener.
            if (emailIntent.resolveActivity(context.packageManager) == null) {
                openEmailAppButton.visibility = View.GONE
            } else {
                // Unlike resend, this button is re-enabled after one second regardless of state.
                openEmailAppButton.setOnClickListener {
                    openEmailAppButton.isEnabled = false
                    openEmailAppButton.postDelayed({
                        openEmailAppButton.isEnabled = true
                    }, TimeUnit.SECONDS.toMillis(1))

                    onButtonPressed(openEmailAppButton)
                }
            }
        }

        // Runs the setter so the freshly bound resend button gets its enabled flag and title.
        state = State.WAITING_EMAIL
    }

    /**
     * Any view other than resendEmailButton counts as OPEN_EMAIL_APP; for example, a tap on
     * openEmailAppButton yields OPEN_EMAIL_APP.
     */
    private fun onButtonPressed(view: View) {
        val option = if (view == resendEmailButton) {
            Option.RESEND_EMAIL
        } else {
            Option.OPEN_EMAIL_APP
        }
        onSelectedOption?.invoke(option)
    }
}
