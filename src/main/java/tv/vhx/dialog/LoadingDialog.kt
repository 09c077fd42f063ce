package tv.vhx.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import tv.vhx.R

/** A spinner shown while a deep link is resolved. */
class LoadingDialog(context: Context) : Dialog(context) {

    companion object {
        fun show(context: Context): LoadingDialog = LoadingDialog(context).also { it.show() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_loading)
        setCancelable(false)
    }
}
