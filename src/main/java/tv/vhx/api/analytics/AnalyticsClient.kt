/*
 * Each public method builds one event row from the user, device, session and current screen.
 * record() writes the row to its table and then calls send(), both on an io thread, so callers
 * return at once. send() takes one table after the other: it reads the oldest rows, posts them
 * under an events key, and deletes through the last id only after the post completed. Any error
 * ends the action and goes to the empty error handler.
 */
package tv.vhx.api.analytics

import android.os.Build
import android.provider.Settings
import tv.vhx.api.RestClient
import com.valrebex.player.core.PlaybackInfo
import com.valrebex.player.core.VimeoAnalyticsListener
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import java.util.UUID
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.models.AnalyticsPlatformEvent
import tv.vhx.api.analytics.models.AnalyticsVideoEvent
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.client.local.VimeoOTTLocalStorage
import tv.vhx.inapp.Subscription
import tv.vhx.util.Branded

/**
 * Records what the user does (views, taps, player events) in the analytics tables and sends them
 * to the API (POST /events) in batches; what could not be sent waits for the next event.
 */
object AnalyticsClient {

    /**
     * Events are sent lowercased through key, so ADD_MY_LIST goes out as add_my_list, and renaming
     * a constant changes the name the API gets.
     */
    enum class Event {
        PURCHASE_STARTED, AUTHENTICATION, SIGN_UP_STARTED, WELCOME_SIGN_UP, SIGN_UP, WELCOME_BROWSE, WELCOME_SIGN_IN,
        SIGN_IN, SUBSCRIBE_TAPPED, COMMUNICATIONS_CONFIRMATION_VIEW, COMMUNICATIONS_CONFIRMATION_OPT_OUT,
        TRIAL_CONFIRMATION_VIEW, TRIAL_CONFIRMATION_CONFIRM, TRIAL_CONFIRMATION_CANCEL, CONVERSION, ADD_MY_LIST,
        RM_MY_LIST, NOTIFICATION_PROMPT_TRIGGERED
    }

    enum class View { COLLECTION, HOME, CHECKOUT, SEARCH, BROWSE, VIDEO }

    /**
     * At most this many rows per table go out per send(): a backlog of 120 platform rows goes out
     * as 50, then 50, then 20 over three sends.
     */
    private const val BATCH_SIZE = 50

    /**
     * Created once, when the object is first used, so every event of this process shares it.
     */
    private val sessionId = UUID.randomUUID().toString()
    private val gson = RestClient.getBaseGsonBuilder().create()

    /** The screen the user is on; events are recorded against it. */
    @Volatile
    private var currentView: View = View.HOME

    private val database get() = VimeoOTTLocalStorage.database

    fun onView(view: View) {
        currentView = view
    }

    fun sendViewEvent(view: View, collectionId: Long? = null, videoId: Long? = null) {
        // The view is set first, so the view event reports the view it records.
        currentView = view
        record(platformEvent(view.key, "view", videoId))
    }

    fun sendEvent(event: Event, collectionId: Long? = null, videoId: Long? = null, subscriptionId: String? = null) {
        record(platformEvent(event.key, "event", videoId, subscriptionId))
    }

    fun sendMyListEvent(event: Event, collectionId: Long, videoId: Long?) {
        record(platformEvent(event.key, "event", videoId))
    }

    fun sendFacebookPurchaseEvent(subscription: Subscription) {
        record(platformEvent("purchase", "facebook", null, subscription.id))
    }

    fun sendFacebookCheckoutEvent(subscription: Subscription) {
        record(platformEvent("initiated_checkout", "facebook", null, subscription.id))
    }

    fun logException(throwable: Throwable) {
        // Only the exception's simple class name is kept, as the type.
        record(platformEvent("exception", throwable.javaClass.simpleName, null))
    }

    /** Records the player's events (play, pause, progress ...) of a video. */
    fun getVimeoAnalyticsListener(): VimeoAnalyticsListener = object : VimeoAnalyticsListener {
        override fun onPlayerEvent(name: String, playbackInfo: PlaybackInfo, timecode: Long) {
            // seconds is the timecode truncated to whole seconds, so 12345 ms gives 12. A URI
            // containing .m3u8 is labelled as an HLS playlist; any other URI is labelled as MP4.
            record(AnalyticsVideoEvent(
                    name = name, type = "video", platformId = Branded.id, userId = userId, deviceId = deviceId,
                    sessionId = sessionId, device = Build.MODEL.orEmpty(), platform = PLATFORM, platformVersion = Build.VERSION.RELEASE.orEmpty(),
                    seconds = timecode / 1000, videoId = playbackInfo.videoId, currentSrc = playbackInfo.uri.orEmpty(),
                    currentType = if (playbackInfo.uri.orEmpty().contains(".m3u8")) "application/x-mpegURL" else "video/mp4",
                    currentSubtitle = "", timecode = timecode, duration = 0, isLive = playbackInfo.isLive))
        }
    }

    private const val PLATFORM = "android"

    private val Enum<*>.key: String
        get() = name.lowercase(Locale.US)

    private val userId: String
        get() = VHXApplication.preferences.userId.orEmpty()

    private val deviceId: String
        get() = Settings.Secure.getString(VHXApplication.context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()

    private fun platformEvent(name: String, type: String, videoId: Long?, subscriptionId: String? = null) = AnalyticsPlatformEvent(
            name = name, type = type, platformId = Branded.id, userId = userId, deviceId = deviceId, sessionId = sessionId,
            device = Build.MODEL.orEmpty(), platform = PLATFORM, platformVersion = Build.VERSION.RELEASE.orEmpty(),
            view = currentView.key, productId = Branded.id, videoId = videoId, subscriptionId = subscriptionId)

    private fun record(event: Any) {
        // Saving and sending run in one action, so the row exists before send() reads the table.
        // An object of any other type is not saved but still triggers a send.
        Completable.fromAction {
            when (event) {
                is AnalyticsPlatformEvent -> database.analyticsPlatformEvents().save(event)
                is AnalyticsVideoEvent -> database.analyticsVideoEvents().save(event)
            }
            send()
        }.subscribeOn(Schedulers.io()).subscribe({}, {})
    }

    /** Sends the waiting events, oldest first; each table's batch is deleted once the API took it. */
    @Synchronized
    private fun send() {
        // Only one send() runs at a time, so two io threads can't read and post the same batch.
        val platformEvents = database.analyticsPlatformEvents().batch(BATCH_SIZE)
        if (platformEvents.isNotEmpty()) {
            // blockingAwait rethrows a failed post, which leaves these rows in place and skips the
            // video table for this call.
            VimeoOTTApiClient.service.sendEvents(gson.toJsonTree(mapOf("events" to platformEvents))).blockingAwait()
            // Deleting through the batch's last id keeps rows saved while the post was in flight,
            // since new rows get ids above those already stored.
            database.analyticsPlatformEvents().deleteUpTo(platformEvents.last().id)
        }
        val videoEvents = database.analyticsVideoEvents().batch(BATCH_SIZE)
        if (videoEvents.isNotEmpty()) {
            VimeoOTTApiClient.service.sendEvents(gson.toJsonTree(mapOf("events" to videoEvents))).blockingAwait()
            database.analyticsVideoEvents().deleteUpTo(videoEvents.last().id)
        }
    }
}
