package tv.vhx.video

import android.content.Context
import android.content.DialogInterface

/**
 * When the subtitle dialog closes with an entry other than the one it opened with, that entry is
 * applied.
 */
class SubtitleDismissListener(
    private val initialChoice: Int,
    private val selection: SubtitleSelection,
    private val items: MutableList<String>,
    private val videoId: Long,
    private val context: Context,
    private val listener: VimeoControlsListener
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        if (selection.choice >= 0 && selection.choice != initialChoice) selection.apply()
    }
}
