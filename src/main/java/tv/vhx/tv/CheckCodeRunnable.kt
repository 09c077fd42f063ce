package tv.vhx.tv

import tv.vhx.api.RestClient
import tv.vhx.util.Branded

/**
 * Asks the server whether the shown code has been activated, and asks again every
 * [INTERVAL_MS] until TokenCallback gets a token and drops the pending checks.
 */
class CheckCodeRunnable(private val activity: ActivationActivity) : Runnable {

    override fun run() {
        val code = activity.code?.takeIf { it.isNotBlank() } ?: return
        RestClient.getPublicApiServices().fetchOAuthToken(code, Branded.clientId, Branded.clientSecret)
                .enqueue(activity.tokenCallback)
        activity.mHandler.postDelayed(this, INTERVAL_MS)
    }

    companion object {
        const val INTERVAL_MS = 3000L
    }
}
