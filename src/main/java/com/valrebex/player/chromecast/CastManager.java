/*
 * Keeps one lazily created, process-wide wrapper around the Cast framework's session manager,
 * built from the first caller's application context. Each call reads the connection state live
 * from the current cast session. The playback info is a plain field that the app sets. The getter
 * hides that field while no session is connected but does not clear it, so the old value reappears
 * if a session connects again.
 */
package com.valrebex.player.chromecast;

import android.content.Context;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.valrebex.player.core.PlaybackInfo;

/**
 * The app's view of the cast session: whether one is connected and what it plays. One per process.
 */
public class CastManager {

    private static CastManager instance;

    private final SessionManager sessionManager;
    private PlaybackInfo playbackInfo;

    private CastManager(Context context) {
        // Only the application context is passed on, so the singleton does not keep the caller's
        // activity alive.
        sessionManager = CastContext.getSharedInstance(context.getApplicationContext()).getSessionManager();
    }

    public static synchronized CastManager getInstance(Context context) {
        if (instance == null) instance = new CastManager(context);
        return instance;
    }

    public boolean isConnected() {
        CastSession session = sessionManager.getCurrentCastSession();
        return session != null && session.isConnected();
    }

    /** What the connected session plays; null when no session is connected. */
    public PlaybackInfo getPlaybackInfo() {
        return isConnected() ? playbackInfo : null;
    }

    public void setPlaybackInfo(PlaybackInfo playbackInfo) {
        this.playbackInfo = playbackInfo;
    }

    public void addSessionListener(SessionManagerListener<CastSession> listener) {
        sessionManager.addSessionManagerListener(listener, CastSession.class);
    }

    public void removeSessionListener(SessionManagerListener<CastSession> listener) {
        sessionManager.removeSessionManagerListener(listener, CastSession.class);
    }
}
