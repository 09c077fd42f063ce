package tv.vhx.video

import android.content.DialogInterface
import tv.vhx.util.download.manager.DLManager

/**
 * Offline stop DialogInterface.OnClickListener that stops the download of the current video.
 */
internal class OfflineStopAction(private val outer: FileNotFoundDialogBuilder) : DialogInterface.OnClickListener {
    /**
     * Nothing happens if the fragment no longer has a video when Cancel is pressed.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        outer.outer.outer.outer.fragment.video?.let { video ->
            DLManager.stop(video.id)
        }
    }
}
