/*
 * Stand-in for the Google Cast framework (com.google.android.gms.cast.framework, play-services-cast-framework),
 * a device library that cannot be had here: only the members the app calls. No cast device is ever
 * found and no session ever starts.
 */
package com.google.android.gms.cast.framework;

public abstract class Session {
    public abstract boolean isConnected();
}
