package tv.vhx.tv.browse

import android.content.DialogInterface

/**
 * The confirm button of the sign-out dialog: signs out and reopens the browse screen.
 */
class SignOutDialogListener(private val activity: TvBrowseActivity) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
        activity.signOut()
    }
}
