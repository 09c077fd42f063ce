package tv.vhx.util.download.state

/**
 * Name given to the refresher's thread, so it can be spotted in thread dumps.
 */
private const val THREAD_NAME = "DownloadStateRefresher"
