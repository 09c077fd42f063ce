/*
 * Turns a tap on a video's download control into an action chosen by that video's current download
 * status. A downloaded video gets a confirmation dialog before DLManager cancels it, an active or
 * waiting download is stopped, and a missing one is enqueued. Each branch then calls the matching
 * optional callback with the video id; the nested Builder supplies these callbacks. A delayed
 * progress dialog, shown and hidden through a main-looper handler, is passed to the synchronous
 * cancel as its show and hide callbacks.
 */
package tv.vhx.util.download.ui

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.support.v7.app.AlertDialog
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.extension.debugLog
import tv.vhx.util.download.VideoDownloadStatus
import tv.vhx.util.download.manager.DLManager

class DownloadClickHandler private constructor(
    private val downloadedAction: ((Long) -> Unit)?,
    private val waitingConnectionAction: ((Long) -> Unit)?,
    private val downloadingAction: ((Long) -> Unit)?,
    private val notDownloadedAction: ((Long) -> Unit)?,
    private val dialogDismissAction: ((Long) -> Unit)?,
    private val exceptionHandler: ((Throwable) -> Unit)?
) {

    companion object {
        /**
         * Half of this, 250 ms, is the delay both before the progress dialog appears and before it
         * is dismissed.
         */
        const val PROGRESS_DIALOG_MIN_TIME = 500L
    }

    /**
     * Created on the first showProgress and reused after that, so it keeps the Context from that
     * first call.
     */
    private var progressDialog: AlertDialog? = null
    private val showDialogRunnable = Runnable {
        progressDialog?.show()
    }
    private val dismissDialogRunnable = Runnable {
        progressDialog?.dismiss()
    }
    /**
     * Bound to the main looper, so the show and dismiss runnables always run on the UI thread,
     * whichever thread calls showProgress or hideProgress.
     */
    private val handler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    @SuppressLint("InflateParams")
    internal fun showProgress(context: Context) {
        if (progressDialog == null) {
            progressDialog = AlertDialog.Builder(context)
                .setView(R.layout.dialog_delete_video)
                .setCancelable(false)
                .create()
        }
        handler.apply {
            // Removing a pending show first means repeated calls restart the 250 ms delay instead
            // of queuing several shows.
            removeCallbacks(showDialogRunnable)
            postDelayed(showDialogRunnable, PROGRESS_DIALOG_MIN_TIME / 2)
        }
    }

    internal fun hideProgress() {
        handler.apply {
            // Dropping a pending show means an operation that ends within 250 ms of showProgress
            // never displays the dialog at all. Any earlier pending dismiss is likewise replaced
            // by this one.
            removeCallbacks(showDialogRunnable)
            removeCallbacks(dismissDialogRunnable)
            postDelayed(dismissDialogRunnable, PROGRESS_DIALOG_MIN_TIME / 2)
        }
    }

    /**
     * Only the positive button cancels the download and calls downloadedAction. Every dismissal,
     * including the one made inside the Remove handler, calls dialogDismissAction.
     */
    private fun showRemoveDownloadDialog(context: Context, videoId: Long) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.download_remove_title)
        builder.setMessage(R.string.download_remove_description)
        builder.setNegativeButton(android.R.string.cancel, null)
        builder.setPositiveButton(R.string.remove) { dialog, _ ->
            dialog.dismiss()
            DLManager.cancelSync(
                videoId,
                { showProgress(context) },
                { hideProgress() }
            )
            // Runs right after cancelSync returns, with the same video id.
            downloadedAction?.invoke(videoId)
        }
        builder.setOnDismissListener {
            dialogDismissAction?.invoke(videoId)
        }
        // Showing is posted through VHXApplication.uiHandler rather than done inline, so this
        // method returns before the dialog appears.
        VHXApplication.uiHandler.post {
            builder.show()
        }
    }

    /**
     * Statuses not listed in the when fall into the empty else branch and do nothing.
     */
    fun resolveAction(context: Context, videoId: Long, status: VideoDownloadStatus) {
        debugLog("[RESOLVING] Action for status:$status")

        when (status) {
            VideoDownloadStatus.DOWNLOADED -> {
                showRemoveDownloadDialog(context, videoId)
            }
            VideoDownloadStatus.WAITING_CONNECTION -> {
                // Waiting and downloading stop the download the same way and differ only in which
                // callback runs afterwards.
                DLManager.stop(videoId)
                this.waitingConnectionAction?.invoke(videoId)
            }
            VideoDownloadStatus.DOWNLOADING -> {
                DLManager.stop(videoId)
                this.downloadingAction?.invoke(videoId)
            }
            VideoDownloadStatus.NOT_DOWNLOADED -> {
                // Only the enqueue branch is guarded. If enqueue throws, notDownloadedAction is
                // skipped and the error goes to exceptionHandler, or is dropped when none was set.
                try {
                    DLManager.enqueue(videoId)
                    this.notDownloadedAction?.invoke(videoId)
                } catch (error: Exception) {
                    this.exceptionHandler?.invoke(error)
                }
            }
            else -> {}
        }
    }

    /**
     * The dismiss and exception handlers are set with chained setters; the four status actions are
     * set through either build overload.
     */
    class Builder {

        private var downloadedAction: ((Long) -> Unit)? = null
        private var waitingConnectionAction: ((Long) -> Unit)? = null
        private var downloadingAction: ((Long) -> Unit)? = null
        private var notDownloadedAction: ((Long) -> Unit)? = null
        private var dialogDismissAction: ((Long) -> Unit)? = null
        private var exceptionHandler: ((Throwable) -> Unit)? = null

        fun setDialogDismissAction(dialogDismissAction: ((Long) -> Unit)?): Builder {
            this.dialogDismissAction = dialogDismissAction
            return this
        }

        fun setOnException(exceptionHandler: ((Throwable) -> Unit)?): Builder {
            this.exceptionHandler = exceptionHandler
            return this
        }

        fun build(
            downloadedAction: ((Long) -> Unit)? = null,
            waitingConnectionAction: ((Long) -> Unit)? = null,
            downloadingAction: ((Long) -> Unit)? = null,
            notDownloadedAction: ((Long) -> Unit)? = null
        ): DownloadClickHandler {
            // Storing the arguments lets a later no-argument build reuse these actions, and
            // passing null here clears an earlier one.
            this.downloadedAction = downloadedAction
            this.waitingConnectionAction = waitingConnectionAction
            this.downloadingAction = downloadingAction
            this.notDownloadedAction = notDownloadedAction
            return DownloadClickHandler(
                downloadedAction = downloadedAction,
                waitingConnectionAction = waitingConnectionAction,
                downloadingAction = downloadingAction,
                notDownloadedAction = notDownloadedAction,
                dialogDismissAction = dialogDismissAction,
                exceptionHandler = exceptionHandler
            )
        }

        /**
         * Uses whatever the Builder currently holds, so without an earlier build(...) call all
         * four status actions are null.
         */
        fun build(): DownloadClickHandler {
            return DownloadClickHandler(
                downloadedAction = downloadedAction,
                waitingConnectionAction = waitingConnectionAction,
                downloadingAction = downloadingAction,
                notDownloadedAction = notDownloadedAction,
                dialogDismissAction = dialogDismissAction,
                exceptionHandler = exceptionHandler
            )
        }
    }
}
