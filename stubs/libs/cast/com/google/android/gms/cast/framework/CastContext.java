/*
 * Stand-in for the Google Cast framework (com.google.android.gms.cast.framework, play-services-cast-framework),
 * a device library that cannot be had here: only the members the app calls. No cast device is ever
 * found and no session ever starts.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;

public class CastContext {
    private static CastContext instance;
    private final SessionManager sessionManager = new SessionManager();

    public static synchronized CastContext getSharedInstance(Context context) {
        if (instance == null) instance = new CastContext();
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
