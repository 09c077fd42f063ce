package tv.vhx.notifications.update

import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.notifications.NotificationViewHolder
import tv.vhx.notifications.PromptState

/**
 * Asks the user to update the app. Nothing in the app learns of a newer version (the API names
 * none), so the prompt never starts; its session opens the store page.
 */
object UpdateAppVersionManager {
    private const val PROMPT = "updateAppAnswered"

    val shouldStartSession: Boolean
        get() = false

    fun startSession(holder: NotificationViewHolder, onFinished: () -> Unit) {
        holder.bind(VHXApplication.getString(R.string.prompt_update_title), VHXApplication.getString(R.string.prompt_update_message),
                VHXApplication.getString(R.string.prompt_update_action), VHXApplication.getString(R.string.prompt_not_now),
                onPositive = { PromptState.open(PromptState.storePage()) },
                onNegative = { PromptState.markAnswered(PROMPT) },
                onFinished = onFinished)
    }
}
