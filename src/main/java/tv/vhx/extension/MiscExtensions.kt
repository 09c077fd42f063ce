package tv.vhx.extension

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

fun Disposable.addToContainer(container: CompositeDisposable?) {
    container?.add(this)
}

fun asInt(value: Boolean): Int = if (value) 1 else 0

/** Share of the download done, 0..100 (0 while the size is unknown). */
fun com.kaltura.dtg.DownloadItem.downloadPercent(): Int {
    val total = estimatedSizeBytes
    if (total <= 0L) return 0
    return (downloadedSizeBytes * 100 / total).coerceIn(0L, 100L).toInt()
}
