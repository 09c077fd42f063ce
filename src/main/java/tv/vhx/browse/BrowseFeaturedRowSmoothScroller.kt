package tv.vhx.browse

import android.content.Context
import android.support.v7.widget.LinearSmoothScroller
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics

/**
 * Slow smooth scroll of the featured carousel to the next page; past the last page it goes back
 * to the first.
 */
class BrowseFeaturedRowSmoothScroller(context: Context, private val recyclerView: RecyclerView) : LinearSmoothScroller(context) {

    override fun setTargetPosition(targetPosition: Int) {
        val count = recyclerView.adapter?.itemCount ?: 0
        super.setTargetPosition(if (count > 0) targetPosition % count else RecyclerView.NO_POSITION)
    }

    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float = 100f / displayMetrics.densityDpi

    override fun getHorizontalSnapPreference(): Int = SNAP_TO_START
}
