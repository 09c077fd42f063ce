// Stands in for com.kaltura.dtg.DownloadState of the Kaltura download-to-go library (the app's variant),
// which is not served. Keep this order: the app stores IN_PROGRESS.ordinal (2) as a status code.
package com.kaltura.dtg;

public enum DownloadState {
    NEW, INFO_LOADED, IN_PROGRESS, PAUSED, COMPLETED, FAILED
}
