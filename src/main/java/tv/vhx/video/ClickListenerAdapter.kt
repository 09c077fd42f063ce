/*
 * Adapts a Kotlin lambda to DialogInterface.OnClickListener, passing the dialog and the clicked
 * index straight through.
 */
package tv.vhx.video

import android.content.DialogInterface

class ClickListenerAdapter(private val function: (DialogInterface, Int) -> Unit) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        function(di, i)
    }
}
