/*
 * Callbacks a player makes to registered listeners: loading, tracks, start, pause, resume, finish,
 * errors, seeks, progress ticks, buffering, fullscreen, subtitle and cast changes. An implementer
 * must supply every method, even the ones it ignores.
 */
package com.valrebex.player.core;

/**
 * Player events, all delivered on the main thread. Times are in milliseconds.
 */
public interface VimeoVideoPlayerListener {
    void onLoadingVideo();
    void onTracksLoaded();
    void onVideoPlayerStarted();
    void onVideoPlayerPaused();
    void onVideoPlayerResumed();
    void onVideoPlayerFinished();
    void onVideoPlayerError(Exception exception);
    void onVideoLoaded();
    void onVideoPlayerSeeked(long newTimecode);
    void onVideoPlayerProgress(long currentTimecode);
    void onVideoPlayerStartedBuffering();
    void onVideoPlayerFinishedBuffering();
    void onFullscreenStateChanged(boolean isFullscreen);
    void onSubtitleTrackChanged(int currentSubtitleTrackIndex);
    void onCastStateChanged(boolean isCasting);
}
