package com.valrebex.player.core;

/**
 * Receives the player's playback events ("play", "pause", "seek", "ended", "error") for analytics.
 */
public interface VimeoAnalyticsListener {
    void onPlayerEvent(String name, PlaybackInfo playbackInfo, long timecode);
}
