/*
 * Fills an AlertDialog.Builder for a missing offline file: OK re-downloads the current video
 * through DLManager and Cancel stops its download.
 */
package tv.vhx.video

import android.support.v7.app.AlertDialog
import tv.vhx.R

/**
 * File not found dialog (for offline videos) builder
 */
internal class FileNotFoundDialogBuilder(val outer: FileNotFoundRetryAction) : (AlertDialog.Builder) -> Unit {
    override fun invoke(builder: AlertDialog.Builder) {
        builder.setMessage(R.string.offline_file_not_found)
        // Not cancelable, so back or an outside touch cannot dismiss it; the user must pick one of
        // the two buttons.
        builder.setCancelable(false)
        builder.setPositiveButton(android.R.string.ok, OfflineRedownloadAction(this))
        builder.setNegativeButton(android.R.string.cancel, OfflineStopAction(this))
    }
}
