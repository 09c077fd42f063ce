/*
 * Adapts the app's offline video store and settings to what the download listener needs: the app
 * context, whether metered networks may be used, video titles, and a way to write state back
 * through DLManager. Each work method returns a deferred Completable or Single, so nothing runs
 * until the caller subscribes.
 */
package tv.vhx.util.download.manager

import android.content.Context
import io.reactivex.Completable
import io.reactivex.Single
import tv.vhx.VHXApplication
import tv.vhx.util.download.state.DownloadState
import tv.vhx.util.download.state.DownloadStateListenerImp

/**
 * What the download-to-go listener needs from the app: the OfflineVideo rows (item id = video id).
 */
internal object DownloadStateProvider : DownloadStateListenerImp.Provider {

    override val context: Context
        get() = VHXApplication.context

    override val downloadOverMetered: Boolean
        get() = !VHXApplication.preferences.isToSyncOverWifiOnly

    override fun onDownloadStarted(videoId: Long, path: String): Completable = Completable.fromAction {
        // Blocks the subscribing thread on the lookup. When no row exists for the id, blockingGet
        // gives null and nothing is stored.
        offlineContentApi.get(videoId).blockingGet()?.let { DLManager.store(it.copy(path = path)) }
    }

    /**
     * Gives an empty title when no row exists for the id.
     */
    override fun getDownloadTitle(videoId: Long): Single<String> =
            offlineContentApi.get(videoId).map { it.videoTitle }.toSingle("")

    override fun updateDownloadState(downloadState: DownloadState): Completable =
            Completable.fromAction { DLManager.updateDownloadState(downloadState) }
}
