package com.valrebex.player.core;

/**
 * Ad events of the player, delivered on the main thread.
 */
public interface VimeoVideoPlayerAdListener {
    void onVideoPlayerAdTapped();
    void onVideoPlayerAdStarted();
    void onVideoPlayerAdFinished();
    void onVideoPlayerAdError(Exception exception);
    void onVideoPlayerAdSkipped();
}
