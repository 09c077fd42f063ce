/*
 * Gives subclasses the bound player service through callbacks that wait for the binding. onCreate
 * starts the bind and registers the cast listener. onServiceConnected stores the service and runs
 * the queued callbacks in the order they were asked for. onDestroy removes the listener, unbinds
 * and drops whatever is still queued. Once the service is connected, a request runs at once on the
 * caller's thread.
 */
package tv.vhx

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.support.v7.app.AppCompatActivity
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.valrebex.player.chromecast.CastManager
import tv.vhx.video.playback.VHXPlayerService

/**
 * Base of the activities that play video: binds the player service for its lifetime and hands it,
 * and the cast manager, to whoever asks. Cast session changes reach the onSession* methods.
 */
abstract class VimeoOttPlayerActivity : AppCompatActivity() {

    private var playerService: VHXPlayerService? = null
    /**
     * Callbacks asked for while no service is set, oldest first.
     */
    private val pendingServiceRequests = mutableListOf<(VHXPlayerService) -> Unit>()
    private var isBound = false

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // A binder of any other type returns early, leaving the service unset and the queue
            // waiting.
            val service = (binder as? VHXPlayerService.LocalBinder)?.service ?: return
            playerService = service
            // The queue is copied and cleared before any callback runs, so each waiting callback
            // runs once.
            val requests = pendingServiceRequests.toList()
            pendingServiceRequests.clear()
            requests.forEach { it(service) }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // Requests made from now on queue until onServiceConnected runs again.
            playerService = null
        }
    }

    private val castSessionListener = object : SessionManagerListener<CastSession> {
        override fun onSessionStarted(session: CastSession, sessionId: String) = this@VimeoOttPlayerActivity.onSessionStarted()
        override fun onSessionEnding(session: CastSession) = this@VimeoOttPlayerActivity.onSessionEnding()
        override fun onSessionEnded(session: CastSession, error: Int) = this@VimeoOttPlayerActivity.onSessionEnded()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // bindService can return false; remembering that keeps onDestroy from unbinding a
        // connection that was never made.
        isBound = bindService(Intent(this, VHXPlayerService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
        CastManager.getInstance(this).addSessionListener(castSessionListener)
    }

    override fun onDestroy() {
        CastManager.getInstance(this).removeSessionListener(castSessionListener)
        if (isBound) unbindService(serviceConnection)
        isBound = false
        playerService = null
        // Queued callbacks are discarded, not run.
        pendingServiceRequests.clear()
        super.onDestroy()
    }

    /** Runs [request] with the player service now, or as soon as it is bound. */
    fun requestVHXPlayerService(request: (VHXPlayerService) -> Unit) {
        // let returns the callback's Unit, which is not null, so the elvis branch queues only when
        // the service is null.
        playerService?.let(request) ?: pendingServiceRequests.add(request)
    }

    fun requestCastManager(callback: (CastManager) -> Unit) {
        callback(CastManager.getInstance(this))
    }

    open fun onSessionStarted() {}

    open fun onSessionEnding() {}

    open fun onSessionEnded() {}

    open fun shouldResumeSubscribeDialog(): Boolean = false
}
