// Stands in for com.kaltura.dtg.DownloadStateReason of the app's variant of the Kaltura
// download-to-go library (not served): why a download was paused.
package com.kaltura.dtg;

public enum DownloadStateReason {
    PAUSED_BY_NETWORK, PAUSED_BY_USER, PAUSED_FOR_REMOVING
}
