package tv.vhx.start

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import tv.vhx.testing.TestServer
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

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
        val launcher = Robolectric.buildActivity(activityClass("tv.vhx.LauncherActivity")).setup().get()
        val next = shadowOf(launcher).nextStartedActivity
        val activity = Robolectric.buildActivity(activityClass(next.component!!.className), next).setup().visible().get()
        // The splash fades after 1.5 s; the browse rows load meanwhile.
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
        val root = activity.window.decorView
        println("${name.capitalize()} start: ${launcher.javaClass.simpleName} opened ${activity.javaClass.simpleName}, which shows")
        texts(root).forEach { println("  $it") }
        (activity as? FragmentActivity)?.supportFragmentManager?.fragments?.filter { it.isVisible }?.forEach {
            println("  [screen] ${it.javaClass.simpleName}")
        }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/$name-start.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    @Suppress("UNCHECKED_CAST")
    private fun activityClass(name: String) = Class.forName(name) as Class<out Activity>

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
