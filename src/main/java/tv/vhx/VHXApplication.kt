package tv.vhx

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.support.annotation.BoolRes
import android.support.annotation.ColorRes
import android.support.annotation.PluralsRes
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import android.widget.Toast

class VHXApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
        res = resources
        uiHandler = Handler(Looper.getMainLooper())
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        @get:JvmName("context")
        lateinit var context: Context
            private set

        lateinit var res: Resources
            private set

        lateinit var uiHandler: Handler
            private set

        fun getContext(): Context = context

        val iconName: String
            @JvmName("iconName") get() = getString(R.string.app_name)

        fun getIconName(): String = iconName

        fun getString(@StringRes id: Int): String = res.getString(id)

        fun getQuantityString(format: String, quantity: Int, @PluralsRes id: Int): String =
                String.format(format, quantity, res.getQuantityString(id, quantity))

        fun getColor(@ColorRes id: Int): Int = ContextCompat.getColor(context, id)

        fun getBoolean(@BoolRes id: Int): Boolean = res.getBoolean(id)

        fun showToast(@StringRes id: Int) = showToast(getString(id))

        fun showToast(text: String) {
            uiHandler.post { Toast.makeText(context, text, Toast.LENGTH_SHORT).show() }
        }
    }
}
