/*
 * Shows short toasts from any thread and drops them when the context is null.
 */
package tv.vhx.util

import android.content.Context
import android.support.annotation.StringRes
import tv.vhx.VHXApplication

object ToastHelper {
    fun showToast(context: Context?, @StringRes id: Int) {
        if (context != null) showToast(context, context.getString(id))
    }

    /** Shown on the main thread whatever thread calls it. */
    fun showToast(context: Context?, text: String) {
        if (context == null) return
        // The toast is posted rather than shown directly, so it appears after the caller returns,
        // even from the handler's own thread.
        VHXApplication.uiHandler.post { android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show() }
    }
}
