package tv.vhx.notifications.review

import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.notifications.NotificationViewHolder
import tv.vhx.notifications.PromptState

/** Asks for a store review once the app was launched [LAUNCHES_BEFORE_PROMPT] times, until answered. */
object AppReviewManager {
    private const val PROMPT = "appReviewAnswered"
    private const val LAUNCHES_BEFORE_PROMPT = 5

    val shouldStartSession: Boolean
        get() = !PromptState.isAnswered(PROMPT) && PromptState.launches >= LAUNCHES_BEFORE_PROMPT

    /** Counts a launch of the app (VHXApplication.onCreate). */
    fun onAppLaunched() {
        PromptState.launches = PromptState.launches + 1
    }

    fun startSession(holder: NotificationViewHolder, onFinished: () -> Unit) {
        holder.bind(VHXApplication.context.getString(R.string.prompt_review_title, VHXApplication.getString(R.string.app_name)),
                VHXApplication.getString(R.string.prompt_review_message),
                VHXApplication.getString(R.string.prompt_review_rate), VHXApplication.getString(R.string.prompt_not_now),
                onPositive = { PromptState.markAnswered(PROMPT); PromptState.open(PromptState.storePage()) },
                onNegative = { PromptState.markAnswered(PROMPT) },
                onFinished = onFinished)
    }
}
