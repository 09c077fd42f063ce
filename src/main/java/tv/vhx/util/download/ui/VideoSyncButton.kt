/*
 * A 48dp download button that follows one video's offline state. startTracking first emits the
 * stored OfflineVideo row and then each change from DLManager, and it maps status and reason to a
 * VideoDownloadStatus. It then renders the matching icon and progress on the main thread. Only
 * render sets status and the bar, so both always match what is drawn. reset, and each new
 * startTracking, dispose of the previous subscription.
 */
package tv.vhx.util.download.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import tv.vhx.R
import tv.vhx.api.models.video.OfflineVideo
import tv.vhx.util.download.VideoDownloadStatus
import tv.vhx.util.download.manager.DLManager
import tv.vhx.util.download.manager.offlineContentApi

/**
 * The download button of the video screen: shows the download state of one video (download,
 * stop, waiting for a connection, remove) and its progress while it downloads.
 */
class VideoSyncButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val icon = ImageView(context).apply {
        contentDescription = context.getString(R.string.download_button)
        scaleType = ImageView.ScaleType.CENTER
    }
    /**
     * The bar runs from 0 to 100, so percent values can be set on it directly.
     */
    private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }
    private var disposable: Disposable? = null

    var status: VideoDownloadStatus = VideoDownloadStatus.NOT_DOWNLOADED
        private set

    /** Percent downloaded, 0 unless downloading. */
    val progress: Int
        get() = progressBar.progress

    init {
        addView(icon, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        val density = resources.displayMetrics.density
        // A 4dp bar is pinned to the bottom, over the icon. Density converts dp to pixels, for
        // example 4 × 2.0 = 8 px.
        addView(progressBar, LayoutParams(LayoutParams.MATCH_PARENT, (4 * density).toInt(), Gravity.BOTTOM))
        minimumWidth = (48 * density).toInt()
        minimumHeight = (48 * density).toInt()
        render(VideoDownloadStatus.NOT_DOWNLOADED, 0)
    }

    /** Stops following a video and shows the not-downloaded state. */
    fun reset() {
        disposable?.dispose()
        render(VideoDownloadStatus.NOT_DOWNLOADED, 0)
    }

    /** Shows the stored state of the video, then each change of it. */
    fun startTracking(videoId: Long) {
        disposable?.dispose()
        // concat emits the stored row before listening for changes, so the saved state is drawn
        // first. If the lookup is empty, it goes straight to the changes. The work runs on io and
        // the drawing on main.
        disposable = Observable.concat(offlineContentApi.get(videoId).toObservable(), DLManager.changesOf(videoId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onNext = { render(VideoDownloadStatus.from(it.status, it.reason), percent(it)) })
    }

    /**
     * Multiplies before dividing so integer division keeps its precision: 50 MB of 200 MB gives
     * 25. A total of 0 gives 0, and every result is clamped to 0..100.
     */
    private fun percent(offlineVideo: OfflineVideo): Int =
            if (offlineVideo.totalBytes > 0) (offlineVideo.currentBytes * 100 / offlineVideo.totalBytes).toInt().coerceIn(0, 100) else 0

    private fun render(status: VideoDownloadStatus, percent: Int) {
        this.status = status
        icon.setImageResource(when (status) {
            VideoDownloadStatus.DOWNLOADED -> R.drawable.ic_sync_remove
            VideoDownloadStatus.WAITING_CONNECTION -> R.drawable.ic_sync_wifi
            VideoDownloadStatus.DOWNLOADING -> R.drawable.ic_sync_stop
            VideoDownloadStatus.NOT_DOWNLOADED -> R.drawable.ic_sync_down
        })
        // Every other state zeroes and hides the bar, so progress reads 0 unless the video is
        // downloading.
        progressBar.progress = if (status == VideoDownloadStatus.DOWNLOADING) percent else 0
        progressBar.visibility = if (status == VideoDownloadStatus.DOWNLOADING) VISIBLE else GONE
    }
}
