/*
 * Holds the notification channel id used for download-completion notifications.
 */
package tv.vhx.util.download

const val DOWNLOAD_NOTIFICATION_CHANNEL_ID  = "VHX.DownloadEndedBroadcastReceiver"
