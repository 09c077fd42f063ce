package tv.vhx.video

import android.content.Context
import android.content.DialogInterface

/**
 * A tap on an entry of the subtitle dialog records it and closes the dialog.
 */
class SubtitleChoiceListener(
    private val initialChoice: Int,
    private val selection: SubtitleSelection,
    private val items: MutableList<String>,
    private val videoId: Long,
    private val context: Context,
    private val listener: VimeoControlsListener
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        selection.choice = which
        dialog.dismiss()
    }
}
