/*
 * Holds the purchase info header row and wires its start-watching button to report StartWatching
 * with the holder's adapter position.
 */
package tv.vhx.tvod

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import java.util.concurrent.TimeUnit

import tv.vhx.R

class PurchaseInfoViewHolder(
        view: View,
        actionListener: ((View, Int, PurchaseActionType) -> Unit)? = null
) : RecyclerView.ViewHolder(view) {

    init {
        itemView.findViewById<TextView>(R.id.startWatchingButton).let {
            it.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Disabled for one second after each tap, so repeated taps within that second
                    // are not forwarded.
                    it.isEnabled = false
                    it.postDelayed({
                        it.isEnabled = true
                    }, TimeUnit.SECONDS.toMillis(1))

                    actionListener?.invoke(it, adapterPosition, PurchaseActionType.StartWatching)
                }
            })
        }
    }
}
