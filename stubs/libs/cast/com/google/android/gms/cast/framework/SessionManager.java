/*
 * Stand-in for the Google Cast framework (com.google.android.gms.cast.framework, play-services-cast-framework),
 * a device library that cannot be had here: only the members the app calls. No cast device is ever
 * found and no session ever starts.
 */
package com.google.android.gms.cast.framework;

import java.util.concurrent.CopyOnWriteArrayList;

public class SessionManager {
    private final CopyOnWriteArrayList<SessionManagerListener<? extends Session>> listeners = new CopyOnWriteArrayList<>();

    /** No session ever starts, so there is never a current one. */
    public CastSession getCurrentCastSession() {
        return null;
    }

    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.addIfAbsent(listener);
    }

    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.remove(listener);
    }
}
