package tv.vhx.extension

import android.support.v7.widget.AppCompatSeekBar
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

fun Disposable.addToContainer(container: CompositeDisposable?) {
    container?.add(this)
}

fun asInt(value: Boolean): Int = if (value) 1 else 0

@JvmName("applyAppCompatSplitTrack")
fun AppCompatSeekBar.setAppCompatSplitTrack(splitTrack: Boolean) {
    appCompatSplitTrack = splitTrack
}
