package tv.vhx.extension

import android.util.Log

private fun tag(source: Any): String = source as? String ?: source.javaClass.simpleName.ifEmpty { "VHX" }

fun Any.debugLog(message: String, throwable: Throwable? = null) {
    Log.d(tag(this), message, throwable)
}

@JvmName("debugLogFrom")
fun debugLog(source: Any, message: String, throwable: Throwable? = null) = source.debugLog(message, throwable)

fun Any.infoLog(message: String) {
    Log.i(tag(this), message)
}

@JvmName("infoLogFrom")
fun infoLog(source: Any, message: String) = source.infoLog(message)
