package tv.vhx.notifications

import android.content.Context
import android.content.Intent
import android.net.Uri
import tv.vhx.VHXApplication

/** What the Browse prompts remember (answered prompts, app launches), kept in SharedPreferences. */
internal object PromptState {
    private val preferences get() = VHXApplication.context.getSharedPreferences("tv.vhx.prompts", Context.MODE_PRIVATE)

    fun isAnswered(prompt: String) = preferences.getBoolean(prompt, false)

    fun markAnswered(prompt: String) = preferences.edit().putBoolean(prompt, true).apply()

    var launches: Int
        get() = preferences.getInt("launches", 0)
        set(value) = preferences.edit().putInt("launches", value).apply()

    /** Opens an intent from the application context, if some app handles it. */
    fun open(intent: Intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (intent.resolveActivity(VHXApplication.context.packageManager) != null) VHXApplication.context.startActivity(intent)
    }

    fun storePage(): Intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + VHXApplication.context.packageName))
}
