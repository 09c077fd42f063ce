/*
 * Advances a featured RecyclerView by one item every 8000 ms on the thread that calls create.
 * create clears any earlier loop, holds the view weakly and posts itself. Each run scrolls when
 * allowed and then reposts, until destroy clears the reference and handler.
 */
package tv.vhx.browse

import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import java.lang.ref.WeakReference

object BrowseFeaturedRowTimerTask : Runnable {

    private var handler: Handler? = null

    private var reference: WeakReference<RecyclerView>? = null

    /* Used to prevent multiple rounds */
    private var valid = true

    /**
     * Handler() binds to the calling thread's Looper, so the thread that calls create needs one.
     */
    fun create(reference: RecyclerView): BrowseFeaturedRowTimerTask {
        destroy()
        valid = true
        handler = Handler()
        this.reference = WeakReference(reference)
        handler?.postDelayed(this, 8000)
        return this
    }

    fun destroy() {
        valid = false
        handler?.removeCallbacks(this)
        handler = null
        reference = null
    }

    /**
     * Skips only the next scroll, because run sets valid back to true afterwards.
     */
    fun invalidate() {
        valid = false
    }

    override fun run() {
        // Only destroy sets this to null; returning here ends the loop without reposting.
        if (reference == null) {
            handler?.removeCallbacks(this)
            return
        }

        reference?.get()?.let { view ->
            if (valid) {
                val layoutManager = view.layoutManager

                if (layoutManager is LinearLayoutManager) {
                    // Targets the item after the first visible one, e.g. first visible 2 scrolls
                    // to 3.
                    val position = layoutManager.findFirstVisibleItemPosition() + 1
                    val scroller = BrowseFeaturedRowSmoothScroller(view.context, view)
                    scroller.targetPosition = position
                    layoutManager.startSmoothScroll(scroller)
                }
            }
        }

        valid = true
        handler?.postDelayed(this, 8000)
    }
}
