/*
 * Background job that resumes one DRM download: it reads the incomplete offline videos, keeps
 * those with DRM that are waiting for a connection, and starts the download of the first match
 * through the content manager. The subscription is stored so that onCancel can dispose it.
 */
package tv.vhx.util.download

import com.evernote.android.job.Job
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import tv.vhx.extension.debugLog
import tv.vhx.util.download.manager.DLManager
import tv.vhx.util.download.manager.offlineContentApi

class DRMDownloadJob: Job() {
    companion object {
        const val TAG = "DRMDownloadJob"
    }

    // region Properties
    private var disposable: Disposable? = null
    // endregion

    // region Overridden Methods from Job
    override fun onRunJob(params: Params): Result {
        disposable = offlineContentApi.incompleteVideos
                .map { incompleteVideos ->
                    incompleteVideos.asSequence()
                            .filter { offlineVideo ->
                                offlineVideo.hasDrm() && offlineVideo.isWaitingConnection()
                            }
                            .mapNotNull {
                                // The download id, as a string, is the key passed to findItem.
                                // When no video matches, first() throws, and the error reaches
                                // onError, where it is only logged.
                                it.downloadId.toString()
                            }
                            .toList()
                            .first()
                            .let { videoId ->
                                DLManager.contentManager.findItem(videoId).startDownload()
                            }
                }
                .subscribeBy(
                        onError = {
                            this@DRMDownloadJob.debugLog("[ERROR] - Error while resuming downloads", it)
                        }
                )
        // SUCCESS is returned without waiting on the stream, so the job's result does not show
        // whether a download was started.
        return Result.SUCCESS
    }

    override fun onCancel() {
        disposable?.dispose()
    }
    // endregion
}
