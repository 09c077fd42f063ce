package tv.vhx.util.download

import com.evernote.android.job.Job
import com.evernote.android.job.JobCreator

/**
 * Maps job tags to jobs: only DRMDownloadJob's tag yields a job, and any other tag returns null.
 */
class DownloadJobCreator: JobCreator {
    override fun create(tag: String): Job? {
        return when (tag) {
            DRMDownloadJob.TAG -> DRMDownloadJob()
            else -> null
        }
    }
}
