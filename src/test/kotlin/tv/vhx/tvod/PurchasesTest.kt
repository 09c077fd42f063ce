/*
 * Drives the phone home screen under Robolectric through one rental. The first test registers a
 * started player service for binding, signs in, opens the purchase from the Lists tab and taps its
 * video, then expects that service's player to be playing. The second points the REST client at a
 * socket that never replies and leaves the purchase screen mid-load. It then checks that the
 * load-error toast does not appear after the request fails. Both tests advance by polling with
 * waitUntil instead of relying on a fixed callback order.
 */
package tv.vhx.tvod

import android.content.ComponentName
import android.support.v7.widget.RecyclerView
import android.view.View
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.RestClient
import tv.vhx.home.HomeTabBar
import tv.vhx.home.PhoneScreens.idle
import tv.vhx.home.PhoneScreens.launch
import tv.vhx.home.PhoneScreens.signIn
import tv.vhx.home.PhoneScreens.tap
import tv.vhx.home.PhoneScreens.topFragment
import tv.vhx.home.PhoneScreens.waitFor
import tv.vhx.testing.TestServer.waitUntil
import tv.vhx.video.VideoDetailFragment
import tv.vhx.video.playback.VHXPlayerService
import java.net.ServerSocket

/** P11: what the customer bought, from the Lists tab, down to playing one of its videos. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
class PurchasesTest {

    @Test
    fun listsShowThePurchaseWhoseVideoPlaysThroughTheVideoScreen() {
        val app = RuntimeEnvironment.getApplication()
        // setupService creates and starts the service, and its binder is registered with the
        // shadow application. Any bindService for this component then gets this same instance,
        // which is what lets the last line read player.currentPlayer.
        val player = Robolectric.setupService(VHXPlayerService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, VHXPlayerService::class.java), player.onBind(null))
        // Every data source reports a 60 000 ms duration and no preparation delay, so the shadow
        // media player can prepare whatever the video screen hands it.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        val home = launch()
        signIn(home) // ada rented the movie "Harbor Lights"
        home.selectTab(HomeTabBar.HomeTabBarItem.LISTS)
        home.waitFor("Harbor Lights")
        home.tap("Harbor Lights")
        // The tap only starts navigation; waiting on the top fragment's type keeps the next
        // lookups off the previous screen's views.
        waitUntil { home.topFragment() is PurchaseFragment }

        // The purchase's info row, then its one video
        val list = { home.topFragment()!!.view!!.findViewById<RecyclerView>(R.id.collection_items_view) }
        // The list is a lambda so each call looks the RecyclerView up again in whatever fragment
        // is on top. Position 0 is the info row, so position 1 is the video, and its holder exists
        // only after the data loads and layout runs.
        waitUntil { list().findViewHolderForAdapterPosition(1) != null }
        list().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitUntil { (home.topFragment() as? VideoDetailFragment)?.view != null }
        // The opened video, id 8 here, must be known to PurchaseManager as a purchase video before
        // playback is tried.
        assertTrue(PurchaseManager.isPurchaseVideo(8))
        home.topFragment()!!.view!!.findViewById<View>(R.id.video_player_container).performClick()
        // Playback happens in the bound service, so success is read from its current player rather
        // than from any view.
        waitUntil { player.currentPlayer?.isPlaying == true }
    }

    /** Leaving the purchase screen while it still loads: its failure no longer comes up afterwards. */
    @Test
    fun leavingWhileThePurchaseLoadsShowsNothingOfItAfter() {
        val home = launch()
        signIn(home)
        // Port 0 lets the system pick any free port; the socket's actual port is read back for the
        // base URL.
        val silent = ServerSocket(0) // takes the request and answers only by closing
        VHXApplication.preferences.baseUrl = "http://127.0.0.1:${silent.localPort}"
        // Reset after changing baseUrl so the purchase request goes to the silent socket.
        RestClient.reset()
        // With id 999 nothing is stored, so the screen can only wait on the network request that
        // never gets an answer.
        home.navigateToFragment(PurchaseFragment.newInstance(999), "999") // none stored to fall back on
        // idle runs the fragment commit and request start on the main looper, and the wall-clock
        // sleep gives the background request time to reach the socket.
        idle(300)
        Thread.sleep(500)
        // The screen is left while its request is still pending.
        home.onBackPressed()
        waitUntil { home.topFragment() !is PurchaseFragment }
        // Closing the socket is what makes the pending request fail, and this happens only after
        // the purchase fragment is gone.
        silent.close()
        // The sleep lets the failure arrive off the main thread, and idle then runs anything it
        // posted, so a toast would have been recorded by the assertion.
        Thread.sleep(1000)
        idle(500)
        assertFalse(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.purchase_load_error_message)))
    }
}
