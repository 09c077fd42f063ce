package tv.vhx.extension

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.support.v7.app.AlertDialog
import tv.vhx.R

/** The activity behind a context (unwrapping ContextWrappers), or null. */
val Context?.asActivity: Activity?
    get() {
        var context = this
        while (context is ContextWrapper) {
            if (context is Activity) return context
            context = context.baseContext
        }
        return null
    }

fun Activity.applyTheme() {
    setTheme(R.style.AppTheme)
}

/** Builds and shows an AlertDialog, unless the context's activity is missing or finishing. */
fun Context?.showDialogIfNotFinishing(build: (AlertDialog.Builder) -> Unit) {
    val activity = asActivity ?: return
    if (activity.isFinishing) return
    val builder = AlertDialog.Builder(activity)
    build(builder)
    builder.show()
}
