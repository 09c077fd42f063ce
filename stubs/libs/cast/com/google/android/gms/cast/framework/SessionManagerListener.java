/*
 * Stand-in for the Google Cast framework (com.google.android.gms.cast.framework, play-services-cast-framework),
 * a device library that cannot be had here: only the members the app calls. No cast device is ever
 * found and no session ever starts.
 */
package com.google.android.gms.cast.framework;

public interface SessionManagerListener<T extends Session> {
    void onSessionStarted(T session, String sessionId);

    void onSessionEnding(T session);

    void onSessionEnded(T session, int error);
}
