/*
 * Handles the token response for an activation code. A successful response stops pending checks
 * and stores the token. It then builds a subscription handler on the activity and asks whether the
 * user is a subscriber. A completed answer finishes the activity. Any other answer clears the
 * token and posts checkCode again after INTERVAL_MS. Responses that are not successful, and
 * failures, take no action here.
 */
package tv.vhx.tv

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.models.subscription.SubscriptionUser
import tv.vhx.api.models.authentication.OAuthToken
import tv.vhx.api.subscription.SubscriptionManager
import tv.vhx.inapp.GooglePlaySubscriptionHandler
import tv.vhx.util.Branded
import tv.vhx.util.Device

internal class TokenCallback(private val activity: ActivationActivity) : Callback<OAuthToken> {

    override fun onResponse(call: Call<OAuthToken>, response: Response<OAuthToken>) {
        if (response.isSuccessful) {
            // Clears queued checks so none run while the subscription status is pending.
            activity.mHandler.removeCallbacksAndMessages(null)
            // Stored before the subscription check; the branch for an answer that is not completed
            // sets it back to null.
            VHXApplication.preferences.privateOAuthToken = response.body()

            activity.googlePlaySubscriptionHandler = GooglePlaySubscriptionHandler(activity)
            val subscriptionManager = activity.googlePlaySubscriptionHandler?.let { SubscriptionManager(activity, it) }

            // The value returned by isSubscriber, when non-null, is added to the activity's
            // compositeDisposable.
            subscriptionManager?.isSubscriber { result ->
                if ( result is SubscriptionManager.Result.Completed ) {
                    AnalyticsClient.sendEvent(AnalyticsClient.Event.AUTHENTICATION)
                    // AVOD users without an active subscription get a free account
                    if ( Branded.isAvod && result.value != SubscriptionManager.SubscriptionStatusResult.ACTIVE ) {
                        val userEmail = VHXApplication.preferences.userEmail
                        val subscriptionUser = SubscriptionUser( email = userEmail )
                        subscriptionManager.createFreeAccount( subscriptionUser ) {
                            // The result is ignored
                        }
                    }

                    // The activity finishes without waiting for createFreeAccount to call back.
                    activity.finish()
                } else {
                    // The message depends on the device's network state: with network access the
                    // server is reported unreachable, and without it there is no internet
                    // connection.
                    VHXApplication.showToast( if ( Device.hasNetworkAccess ) R.string.could_not_reach_server else R.string.no_internet_connection )
                    VHXApplication.preferences.privateOAuthToken = null
                    activity.mHandler.postDelayed( activity.checkCode, CheckCodeRunnable.INTERVAL_MS )
                }
            }?.run { activity.compositeDisposable.add( this ) }
        }
    }

    override fun onFailure(call: Call<OAuthToken>, t: Throwable) {

    }
}
