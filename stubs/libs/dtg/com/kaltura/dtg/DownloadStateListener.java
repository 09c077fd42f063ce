// Stands in for com.kaltura.dtg.DownloadStateListener of the app's variant of the Kaltura
// download-to-go library (not served). Callbacks come on a worker thread.
package com.kaltura.dtg;

public interface DownloadStateListener {
    void onDownloadComplete(DownloadItem item);

    void onProgressChange(DownloadItem item, long downloadedBytes);

    void onDownloadStart(DownloadItem item);

    /** Also fires with PAUSED_FOR_REMOVING just before an item is removed. */
    void onDownloadPause(DownloadItem item, DownloadStateReason reason, Exception error);

    void onDownloadFailure(DownloadItem item, Exception error);

    /** After loadMetadata(); a null error means the item can be started. */
    void onDownloadMetadata(DownloadItem item, Exception error);

    void onDownloadRemoved(String itemId);

    /** Fires before onDownloadMetadata, so a selection applied here is the one downloaded. */
    void onTracksAvailable(DownloadItem item, DownloadItem.TrackSelector trackSelector);
}
