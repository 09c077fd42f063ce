package tv.vhx.extension

import android.app.Activity
import android.support.annotation.IdRes
import android.support.v4.app.Fragment
import android.view.View
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Views bound by id. The fragment form looks the view up in the fragment's current view on each
 * read, so it follows view re-creation and never keeps a view from a destroyed layout.
 */
fun <T : View?> Fragment.lazyBind(@IdRes id: Int): ReadOnlyProperty<Any?, T> = object : ReadOnlyProperty<Any?, T> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        @Suppress("UNCHECKED_CAST")
        return view?.findViewById<View>(id) as T
    }
}

fun <T : View?> View.lazyBind(@IdRes id: Int): Lazy<T> = lazy {
    @Suppress("UNCHECKED_CAST")
    findViewById<View>(id) as T
}

fun <T : View?> Activity.lazyBind(@IdRes id: Int): Lazy<T> = lazy {
    @Suppress("UNCHECKED_CAST")
    findViewById<View>(id) as T
}
