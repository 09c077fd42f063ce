package tv.vhx.util

object LoggerHelper {
    fun debugLog(source: Any, message: String) = tv.vhx.extension.debugLog(source, message)
}
