package tv.vhx.util.download.state

import android.text.format.DateUtils

/**
 * Notifications posted with the same id replace one another.
 */
private const val DTG_NOTIFICATION_ID = 321
/**
 * Equals 1000 ms.
 */
private const val NOTIFICATION_UPDATE_INTERVAL = DateUtils.SECOND_IN_MILLIS
