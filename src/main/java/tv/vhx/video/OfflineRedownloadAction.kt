package tv.vhx.video

import android.content.DialogInterface
import tv.vhx.util.download.manager.DLManager

/**
 * Offline redownload DialogInterface.OnClickListener that triggers a re-download of the current video.
 */
internal class OfflineRedownloadAction(private val outer: FileNotFoundDialogBuilder) : DialogInterface.OnClickListener {
    /**
     * Nothing happens if the fragment no longer has a video when OK is pressed.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        outer.outer.outer.outer.fragment.video?.let { video ->
            DLManager.reDownload(video.id)
        }
    }
}
