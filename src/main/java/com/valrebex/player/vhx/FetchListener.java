package com.valrebex.player.vhx;

/**
 * Result of a VHXClient request, called back on a background thread.
 */
public interface FetchListener<T> {
    void onSuccess(T result);

    void onFailure(Throwable throwable);
}
