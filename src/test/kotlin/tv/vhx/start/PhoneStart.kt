package tv.vhx.start

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v4.app.FragmentActivity
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import tv.vhx.R
import tv.vhx.inapp.bindBillingStandIn
import tv.vhx.testing.TestServer
import java.io.File
import java.io.FileOutputStream
import tv.vhx.home.PhoneScreens.idle
import tv.vhx.home.PhoneScreens.texts

/**
 * The phone and tablet starts (README "Starts"): opens the MAIN/LAUNCHER activity against the
 * stand-in API server, follows it to the home screen it opens, prints the texts on screen and
 * saves target/phone-start.png (or target/tablet-start.png).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhoneStart {

    @Test
    @Config(qualifiers = "w411dp-h731dp-xhdpi")
    fun phone() = start("phone")

    @Test
    @Config(qualifiers = "w1024dp-h768dp-land-mdpi")
    fun tablet() = start("tablet")

    private fun start(name: String) {
        TestServer.setUp()
        bindBillingStandIn(RuntimeEnvironment.getApplication())
        val launcher = Robolectric.buildActivity(activityClass("tv.vhx.LauncherActivity")).setup().get()
        val next = shadowOf(launcher).nextStartedActivity
        val activity = Robolectric.buildActivity(activityClass(next.component!!.className), next).setup().visible().get()
        // The splash fades after 1.5 s; the browse rows load meanwhile.
        idle(4000)
        val root = activity.window.decorView
        println("${name.capitalize()} start: ${launcher.javaClass.simpleName} opened ${activity.javaClass.simpleName}, which shows")
        show(activity)
        // A signed-out user who may not browse yet meets the subscription gate; its Browse option
        // leads on to the home screen, as a user would choose it.
        root.findViewById<View>(R.id.start_browse_button)?.takeIf { it.isShown }?.let { browse ->
            Thread.sleep(500) // home ignores a back press within 500 ms (wall clock) of a fragment commit
            browse.performClick()
            idle(3000)
            println("After \"Browse\" on the gate, the home screen shows")
            show(activity)
        }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/$name-start.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    private fun show(activity: Activity) {
        texts(activity.window.decorView).forEach { println("  $it") }
        (activity as? FragmentActivity)?.supportFragmentManager?.fragments?.filter { it.isVisible }?.forEach {
            println("  [screen] ${it.javaClass.simpleName}")
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun activityClass(name: String) = Class.forName(name) as Class<out Activity>
}
