package tv.vhx.extension

import android.app.Activity
import android.content.Context

fun Context?.getAsActivity(): Activity? = asActivity
