package tv.vhx.tv.utils

import android.support.v17.leanback.widget.ArrayObjectAdapter
import android.support.v17.leanback.widget.Presenter

/**
 * An ArrayObjectAdapter whose items are all of type T, so it can be read and iterated as such.
 */
open class TypedArrayAdapter<T : Any>(presenter: Presenter? = null) : ArrayObjectAdapter(presenter), Iterable<T> {

    @Suppress("UNCHECKED_CAST")
    override fun get(position: Int): T = super.get(position) as T

    override fun iterator(): Iterator<T> = (0 until size()).asSequence().map { get(it) }.iterator()
}
