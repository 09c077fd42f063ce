// Stands in for com.kaltura.dtg.DownloadItem of the app's variant of the Kaltura download-to-go
// library (not served). ContentManager holds the implementation.
package com.kaltura.dtg;

import java.io.IOException;
import java.util.List;

public interface DownloadItem {
    String getItemId();

    DownloadState getState();

    long getDownloadedSizeBytes();

    long getEstimatedSizeBytes();

    /** Asks the server for the content's size and tracks; answers through the listeners. */
    void loadMetadata();

    /** Starts or resumes the download; throws IllegalStateException unless metadata is loaded. */
    void startDownload();

    /** Stops the download; it reports PAUSED_BY_USER and can be started again. */
    void pauseDownload();

    enum TrackType { VIDEO }

    interface Track {
        int getHeight();
    }

    interface TrackSelector {
        List<Track> getAvailableTracks(TrackType type);

        void setSelectedTracks(TrackType type, List<Track> tracks);

        void apply() throws IOException;
    }
}
