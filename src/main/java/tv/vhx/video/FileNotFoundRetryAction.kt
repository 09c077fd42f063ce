package tv.vhx.video

import android.support.v7.app.AlertDialog

/**
 * Asks whether to download again a downloaded video whose file is gone.
 */
internal class FileNotFoundRetryAction(val outer: PlaybackErrorAction) : Runnable {
    override fun run() {
        val context = outer.outer.fragment.context ?: return
        AlertDialog.Builder(context).also(FileNotFoundDialogBuilder(this)).show()
    }
}
