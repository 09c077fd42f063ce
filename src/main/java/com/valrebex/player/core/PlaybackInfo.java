/*
 * Describes one playback request, assembled through the nested Builder. The Builder writes
 * straight into a single instance and build() hands out that same instance, so setters called
 * after build() still change the returned object. After building, only initialTime has a public
 * setter.
 */
package com.valrebex.player.core;

import com.google.android.exoplayer2.drm.MediaDrmCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * What the player plays: the media address, where to start (ms), the subtitles and the DRM callback.
 */
public class PlaybackInfo {
    private long videoId;
    private String uri;
    private String title;
    private long initialTime;
    private boolean live;
    /**
     * Starts empty, so getSubtitles returns an empty list when no subtitles were set.
     */
    private List<Subtitle> subtitles = new ArrayList<>();
    private MediaDrmCallback mediaDrmCallback;

    public long getVideoId() { return videoId; }
    public String getUri() { return uri; }
    public String getTitle() { return title; }
    public long getInitialTime() { return initialTime; }
    public void setInitialTime(long initialTime) { this.initialTime = initialTime; }
    public boolean isLive() { return live; }
    public List<Subtitle> getSubtitles() { return subtitles; }
    public MediaDrmCallback getMediaDrmCallback() { return mediaDrmCallback; }

    public static class Builder {
        private final PlaybackInfo info = new PlaybackInfo();

        public Builder() { }

        public Builder(PlaybackInfo from) {
            info.videoId = from.videoId;
            info.uri = from.uri;
            info.title = from.title;
            info.initialTime = from.initialTime;
            info.live = from.live;
            // Shares the source's list rather than copying it, so a change to that list shows in
            // both infos.
            info.subtitles = from.subtitles;
            info.mediaDrmCallback = from.mediaDrmCallback;
        }

        public Builder setVideoId(long videoId) { info.videoId = videoId; return this; }
        public Builder setUri(String uri) { info.uri = uri; return this; }
        public Builder setTitle(String title) { info.title = title; return this; }
        public Builder setInitialTime(long initialTime) { info.initialTime = initialTime; return this; }
        public Builder setLive(boolean live) { info.live = live; return this; }
        /**
         * Copies the given list, so later changes to the caller's list do not reach this info; a
         * null list throws here.
         */
        public Builder setSubtitles(List<Subtitle> subtitles) { info.subtitles = new ArrayList<>(subtitles); return this; }

        public PlaybackInfo build() { return info; }
    }
}
