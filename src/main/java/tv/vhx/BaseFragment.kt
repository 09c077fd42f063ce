/*
 * Base of the fragments HomeActivity hosts: hooks that do nothing by default, plus two pieces of
 * state tied to the lifecycle. From onCreate to onDestroy the fragment sits in
 * VHXApplication.foregroundListeners, so the app's count of started activities drives
 * onEnteredForeground and onEnteredBackground. Between onResume and onPause it can swap the
 * window's soft input mode and then put the old mode back.
 */
package tv.vhx

import android.os.Bundle
import android.support.annotation.IdRes
import android.support.annotation.LayoutRes
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import tv.vhx.home.HomeActivity

/** Base of the fragments HomeActivity hosts: back handling, tab bar and foreground events. */
open class BaseFragment : Fragment() {

    val homeActivity: HomeActivity?
        get() = activity as? HomeActivity

    /** False while an enter transition is postponed; item clicks wait for it. */
    var hasStartedPostponedTransition: Boolean = true

    private var originalSoftInputMode: Int? = null

    /**
     * Kept in a field so onDestroy removes the same instance that onCreate added; the set compares
     * lambdas by identity, so a new lambda would never be removed.
     */
    private val foregroundListener: (Boolean) -> Unit = { foreground ->
        if (foreground) onEnteredForeground() else onEnteredBackground()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        VHXApplication.foregroundListeners.add(foregroundListener)
    }

    override fun onDestroy() {
        VHXApplication.foregroundListeners.remove(foregroundListener)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        val mode = overrideWindowSoftInputMode()
        val window = activity?.window ?: return
        // The old mode is saved only when overriding, so onPause restores nothing for fragments
        // that keep the activity's mode; with no activity the override is skipped.
        if (mode != WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED) {
            originalSoftInputMode = window.attributes.softInputMode
            window.setSoftInputMode(mode)
        }
    }

    override fun onPause() {
        originalSoftInputMode?.let { activity?.window?.setSoftInputMode(it) }
        // Cleared so a later pause with no override cannot restore an old mode.
        originalSoftInputMode = null
        super.onPause()
    }

    open fun inflate(inflater: LayoutInflater, @LayoutRes layoutId: Int, container: ViewGroup?): View? =
            inflater.inflate(layoutId, container, false)

    fun findViewById(@IdRes id: Int): View? = view?.findViewById(id)

    /**
     * Renamed for the JVM because both overloads take one Int and erase to the same signature; the
     * cast is unchecked, so a wrong T fails where the result is used.
     */
    @JvmName("findTypedViewById")
    fun <T : View?> findViewById(@IdRes id: Int): T? = view?.findViewById<View>(id) as T?

    /** True when the fragment handled the back press. */
    open fun onBackPressed(): Boolean = false

    open fun onTabBarHeightChanged() {}

    open fun onEnteredForeground() {}

    open fun onEnteredBackground() {}

    open fun onToolbarOptionsItemSelected(item: MenuItem?): Boolean = false

    /** The window's soft input mode while this fragment is resumed; UNSPECIFIED keeps the activity's. */
    open fun overrideWindowSoftInputMode(): Int = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED

    override fun postponeEnterTransition() {
        hasStartedPostponedTransition = false
        super.postponeEnterTransition()
    }

    override fun startPostponedEnterTransition() {
        hasStartedPostponedTransition = true
        super.startPostponedEnterTransition()
    }
}
