package tv.vhx

import android.support.v7.widget.RecyclerView
import android.view.View

open class BaseHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /** Shows the cell's lock overlay (R.id.lock_overlay) for content the user may not play. */
    fun decideLock(isLocked: Boolean) {
        itemView.findViewById<View>(R.id.lock_overlay)?.visibility = if (isLocked) View.VISIBLE else View.GONE
    }
}
