/*
 * Polls authentication status every five seconds on its own thread until the canceled flag is set,
 * either by cancel or by a finished authentication that saves the token and user id and reports
 * true. Failed and network-error results report false, but polling goes on. A handler passed to
 * cancel runs when the loop exits, or at once if the flag was already set.
 */
package tv.vhx.api.subscription

import tv.vhx.VHXApplication
import tv.vhx.api.models.subscription.SubscriptionUser

/**
 * A thread that polls the authentication status of the
 * subscription user until an OAuthToken is received
 * or the thread is canceled.
 */
class AuthenticationStatusThread(private val subscriptionManager: SubscriptionManager,
                                 private val subscriptionUser: SubscriptionUser,
                                 private val statusUrl: String,
                                 private val callback: (Boolean) -> Unit) : Thread() {
    /**
     * Volatile so that a flag set from another thread stops the loop at its next check.
     */
    @Volatile private var canceled = false
    private var onCanceled: (() -> Unit)? = null

    override fun run() {
        while (!canceled) {
            subscriptionManager.checkAuthenticationStatus(subscriptionUser, statusUrl) { result ->
                when (result) {
                    is SubscriptionClient.RequestResult.Success -> {
                        // 202 means the authentication is still pending.
                        if (result.response.code() != 202) {
                            VHXApplication.preferences.privateOAuthToken = result.value
                            VHXApplication.preferences.userId = result.headers?.get("X-User-Id")
                            canceled = true
                            callback(true)
                        }
                    }
                    is SubscriptionClient.RequestResult.Failed -> {
                        // Polling does not stop here, so the callback may get false many times.
                        callback(false)
                    }
                    is SubscriptionClient.RequestResult.NetworkError -> {
                        callback(false)
                    }
                }
            }
            Thread.sleep(5000) // Poll every 5 seconds until canceled.
        }
        synchronized(this) { onCanceled?.invoke() }
    }

    @Synchronized fun cancel(onCanceled: () -> Unit) {
        if (canceled) {
            onCanceled.invoke()
        } else {
            this.onCanceled = onCanceled
        }
        canceled = true
    }
}
