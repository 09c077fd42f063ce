package tv.vhx.permission

import android.app.Activity
import tv.vhx.VHXApplication
import tv.vhx.api.models.video.Video
import tv.vhx.api.subscription.SubscriptionClient
import tv.vhx.tvod.PurchaseManager
import tv.vhx.util.Branded

/**
 * Who may play, download and add to My List: everyone on an ad-supported (AVOD) brand, else a
 * signed-in customer whose stored customer record holds a subscription to the brand's product.
 * A video is also open when it is free or bought (a purchase).
 */
object PermissionManager {

    fun hasPermission(): Boolean {
        if (Branded.isAvod) return true
        val preferences = VHXApplication.preferences
        return preferences.isLoggedIn && preferences.customer?.hasSubscriptionFor(Branded.id) == true
    }

    fun hasPermission(video: Video?): Boolean =
            hasPermission() || video?.isFree == true || PurchaseManager.isPurchaseVideo(video)

    /**
     * Fetches the signed-in customer's subscription again, then tells [callback] on the main thread
     * whether access is granted. A customer that is no longer found loses access; a network error
     * keeps what was stored.
     */
    fun updatePermissionStatus(activity: Activity, callback: (granted: Boolean) -> Unit) {
        val preferences = VHXApplication.preferences
        val email = preferences.getUserEmail(null)
        if (Branded.isAvod || !preferences.isLoggedIn || email == null) {
            callback(hasPermission())
            return
        }
        SubscriptionClient(activity.applicationContext, Branded.id).checkSubscriptionStatus(email) { result ->
            when (result) {
                is SubscriptionClient.RequestResult.Success -> preferences.customer = result.value
                is SubscriptionClient.RequestResult.Failed -> if (result.error.response?.code() == 404) preferences.customer = null
                is SubscriptionClient.RequestResult.NetworkError -> Unit
            }
            VHXApplication.uiHandler.post { callback(hasPermission()) }
        }
    }
}
