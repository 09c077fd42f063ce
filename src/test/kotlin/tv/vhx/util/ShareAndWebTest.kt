package tv.vhx.util

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.vhx.R
import tv.vhx.api.models.Link
import tv.vhx.api.models.video.Video
import tv.vhx.firebase.parseNotificationData
import tv.vhx.util.share.ShareIntentBuilder
import tv.vhx.util.ui.WebViewActivity

@RunWith(RobolectricTestRunner::class)
class ShareAndWebTest {

    @Test
    fun shareOpensAChooserWithTheVideosLink() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setTheme(R.style.AppTheme)
        val video = Video(id = 5, name = "Trailer").apply { links.videoPage = Link("https://examplechannel.ott.example/videos/trailer") }

        val dialog = ShareIntentBuilder().buildForVideo(activity, video) as AlertDialog
        dialog.show()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Trailer https://examplechannel.ott.example/videos/trailer", send.getStringExtra(Intent.EXTRA_TEXT))

        assertNull(ShareIntentBuilder().buildForVideo(activity, Video(id = 6, name = "No page")))
    }

    @Test
    fun theTermsPageOpensInWebViewActivity() {
        val launcher = Robolectric.buildActivity(Activity::class.java).setup().get()
        WebViewActivity.launchFor(launcher, Branded.getTermsOfServiceUrl())
        val intent = shadowOf(launcher).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, intent.component?.className)

        val web = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        val webView = web.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertEquals("https://examplechannel.ott.example/terms", shadowOf(webView).lastLoadedUrl)

        assertTrue(Robolectric.buildActivity(WebViewActivity::class.java).setup().get().isFinishing)
    }

    @Test
    fun pushPayloadBecomesLaunchExtrasInTheGivenBundle() {
        val extras = Bundle().apply { putString("video_id", "42"); putString("collection_id", "x") }
        val parsed = parseNotificationData(extras)
        assertTrue(parsed === extras)
        assertEquals(42L, extras.getLong("LaunchVideoExtra", -1))
        assertEquals(-1L, extras.getLong("LaunchCollectionExtra", -1))
    }
}
