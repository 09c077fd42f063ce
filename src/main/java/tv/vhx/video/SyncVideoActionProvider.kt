package tv.vhx.video

import android.content.Context
import android.support.v4.view.ActionProvider
import android.view.View
import tv.vhx.permission.PermissionManager
import tv.vhx.tvod.PurchaseManager
import tv.vhx.util.download.ui.DownloadClickHandler
import tv.vhx.util.download.ui.VideoSyncButton

/**
 * The download button of the video action bar. A user who may download (a subscriber, or the
 * buyer of the video) starts, stops or removes the download; anyone else gets the subscription gate.
 */
class SyncVideoActionProvider(context: Context) : ActionProvider(context) {

    private var videoId = 0L
    private var onActionListener: ((VHXVideoActionBar.Action) -> Unit)? = null
    private var syncButton: VideoSyncButton? = null

    override fun onCreateActionView(): View = VideoSyncButton(context).also { button ->
        syncButton = button
        button.setOnClickListener { onPerformDefaultAction() }
    }

    fun setVideoId(videoId: Long) {
        this.videoId = videoId
    }

    fun setOnActionListener(listener: (VHXVideoActionBar.Action) -> Unit) {
        onActionListener = listener
    }

    override fun onPerformDefaultAction(): Boolean {
        val button = syncButton ?: return false
        if (!PurchaseManager.isPurchaseVideo(videoId) && !PermissionManager.hasPermission()) {
            onActionListener?.invoke(VHXVideoActionBar.Action.Forbidden(VHXVideoActionBar.Action.Forbidden.Target.DOWNLOAD))
            return true
        }
        DownloadClickHandler.Builder()
            .setDialogDismissAction { onActionListener?.invoke(VHXVideoActionBar.Action.DialogDismiss) }
            .build()
            .resolveAction(context, videoId, button.status)
        return true
    }
}
