package tv.vhx.tv.presenter

import android.view.View
import android.widget.TextView
import tv.vhx.tv.VHXListItemDetailsOverviewRow

/**
 * Runs once the description body is laid out: the row offers "Read more" when the body's last
 * line is cut short. Until then (no layout yet, or a new one pending because the description
 * presenter set the body's line limit in its pre-draw pass) it looks again on the next frame.
 */
class DescriptionBodyRunnable(private val textView: TextView, private val row: VHXListItemDetailsOverviewRow) : Runnable {

    override fun run() {
        // A body without text is gone and never laid out: nothing to read more of.
        if (textView.visibility == View.GONE) return
        val layout = textView.layout
        if (layout == null || textView.isLayoutRequested) {
            textView.postOnAnimation(this)
            return
        }
        row.showReadMore = layout.lineCount > 0 && layout.getEllipsisCount(layout.lineCount - 1) > 0
    }
}
