/*
 * Collects a name and an email on a leanback guided step and reports them together with the chosen
 * Option. Both fields are prefilled from stored preferences. Every recognised click writes the
 * values back to preferences before onSelectedOption runs. The rows shown depend on isAVODEnabled:
 * either the free-account button, or the paid button plus two extra rows when isUsingQaServer is
 * set. The selected Subscription is read from the arguments.
 */
package tv.vhx.tv.subscription

import android.os.Bundle
import android.support.v17.leanback.widget.GuidanceStylist
import android.support.v17.leanback.widget.GuidedAction
import android.text.InputType
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.models.subscription.SubscriptionUser
import tv.vhx.inapp.Subscription

/**
 * This is the key under which the Subscription parcelable is expected in the arguments.
 */
const val SELECTED_SUBSCRIPTION_ARGUMENT = "TvSubscribeFragment.selectedSubscription"

class TvNewAccountSubscribeFragment : TvSubscribeFragment() {

    enum class Option(val id: Long) {
        CREATE_ACCOUNT(1),
        IGNORE_CANCELED(2),
        SKIP_PURCHASE_CHECK(3)
    }

    var onSelectedOption: ((SubscriptionUser, Option) -> Unit)? = null

    /**
     * Null when the arguments are absent, the key is missing, or the stored value is not a
     * Subscription.
     */
    val subscription by lazy { arguments?.getParcelable<Subscription>(SELECTED_SUBSCRIPTION_ARGUMENT) as? Subscription }

    /**
     * Lazy, so context exists when the action is built and the same instance is reused.
     * onGuidedActionClicked reads this object's edited description, so the action list must hold
     * this exact instance.
     */
    private val userNameAction by lazy {
        GuidedAction.Builder(context)
            .apply {
                title(R.string.tv_name)
                descriptionInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME)
                descriptionEditable(true)
                description(VHXApplication.preferences.subscriptionName)
            }.build()
    }

    private val userEmailAction by lazy {
        GuidedAction.Builder(context)
            .apply {
                editable(true)
                title(R.string.tv_email)
                descriptionEditInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                descriptionEditable(true)
                description(VHXApplication.preferences.subscriptionEmail)
            }.build()
    }

    private val createFreeAccountAction by lazy {
        GuidedAction.Builder(context)
            .apply {
                title(R.string.avod_create_account_button)
                id(Option.CREATE_ACCOUNT.id)
            }.build()
    }

    /**
     * Shares the CREATE_ACCOUNT id with createFreeAccountAction. Only one of the two is added, so
     * either button maps to the same option.
     */
    private val createPaidAccountAction by lazy {
        GuidedAction.Builder(context)
            .apply {
                title(R.string.subscription_next_button)
                id(Option.CREATE_ACCOUNT.id)
            }.build()
    }

    private val ignoreCanceledAction by lazy {
        GuidedAction.Builder(context)
            .apply {
                title("DEBUG - Ignore canceled subscriptions")
                description("Purchase again a sub cancelled on Google Play")
                id(Option.IGNORE_CANCELED.id)
            }.build()
    }

    private val skipPurchaseCheckAction by lazy {
        GuidedAction.Builder(context)
            .apply {
                title("DEBUG - Bypass restore check")
                description("Create account using previous purchase")
                id(Option.SKIP_PURCHASE_CHECK.id)
            }.build()
    }

    override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance {
        val title = if (VHXApplication.preferences.isAVODEnabled) {
            getString(R.string.avod_create_free_account)
        } else {
            getString(R.string.tv_subscription_account_title)
        }

        return GuidanceStylist.Guidance(
            title,
            getString(R.string.subscription_account_message),
            "",
            null
        )
    }

    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        actions.add(userNameAction)
        actions.add(userEmailAction)
        // With AVOD on, the list has three rows: name, email and the free button. With AVOD off on
        // the QA server, it has five: name, email, the paid button and two debug rows.
        if (VHXApplication.preferences.isAVODEnabled) {
            actions.add(createFreeAccountAction)
        } else {
            actions.add(createPaidAccountAction)
            if (VHXApplication.isUsingQaServer) {
                actions.add(ignoreCanceledAction)
                actions.add(skipPurchaseCheckAction)
            }
        }
    }


    override fun onGuidedActionEditedAndProceed(action: GuidedAction?): Long {
        // Strip spaces from the entered e-mail address
        userEmailAction.description = Regex.fromLiteral(" ").replace(userEmailAction.description, "")

        return super.onGuidedActionEditedAndProceed(action)
    }

    override fun onGuidedActionClicked(action: GuidedAction?) {
        // Only rows built with an Option id can match; the name and email rows are given no id
        // here.
        val option = Option.values().find { it.id == action?.id }
        option?.let {
            val subscriptionUser = SubscriptionUser(userNameAction.description.toString(), userEmailAction.description.toString())
            // Saved before the callback runs, so the fields are prefilled with these values the
            // next time this step opens.
            VHXApplication.preferences.subscriptionName = subscriptionUser.name
            VHXApplication.preferences.subscriptionEmail = subscriptionUser.email
            onSelectedOption?.invoke(subscriptionUser, it)
        }
    }
}
