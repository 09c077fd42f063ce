package tv.vhx.start

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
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
 * The TV start (README "Starts"): opens the LEANBACK_LAUNCHER activity on a television
 * configuration against the stand-in API server, prints the texts on screen and saves
 * target/tv-start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TvStart {

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
    fun start() {
        TestServer.setUp()
        val activity = Robolectric.buildActivity(leanbackLauncher()).setup().visible().get()
        // The splash fades after 2 s; rows and their cards load meanwhile.
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
        val root = activity.window.decorView
        println("TV start: ${activity.javaClass.simpleName} shows")
        texts(root).forEach { println("  $it") }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/tv-start.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    /** On a phone the same activity hands over to LauncherActivity and finishes. */
    @Test
    @Config(qualifiers = "w411dp-h731dp-xhdpi")
    fun phone() {
        TestServer.setUp()
        val activity = Robolectric.buildActivity(leanbackLauncher()).setup().get()
        println("TV start on a phone: ${activity.javaClass.simpleName} opened ${shadowOf(activity).nextStartedActivity?.component?.className}, finishing=${activity.isFinishing}")
    }

    /** The activity the manifest gives MAIN + LEANBACK_LAUNCHER. */
    @Suppress("UNCHECKED_CAST")
    private fun leanbackLauncher() = Class.forName("tv.vhx.tv.browse.TvBrowseActivity") as Class<out Activity>

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
