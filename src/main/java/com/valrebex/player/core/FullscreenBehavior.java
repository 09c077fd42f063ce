/*
 * Holds a fullscreen flag and notifies listeners only when the flag actually changes. Enter and
 * exit both go through the protected setFullscreen, which a subclass can override. Listeners are
 * kept without duplicates. They are called over a copy of the list, so one may add or remove
 * listeners inside onChange.
 */
package com.valrebex.player.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Fullscreen state of a player. Subclasses change the window on enter/exit; listeners hear each change.
 */
public class FullscreenBehavior {

    public interface OnFullscreenStateChangedListener {
        void onChange(boolean isFullscreen);
    }

    private final List<OnFullscreenStateChangedListener> listeners = new ArrayList<>();
    private boolean fullscreen;

    public boolean isFullscreen() { return fullscreen; }

    public void enterFullscreen() { setFullscreen(true); }

    public void exitFullscreen() { setFullscreen(false); }

    protected void setFullscreen(boolean value) {
        if (fullscreen == value) return;
        fullscreen = value;
        for (OnFullscreenStateChangedListener l : new ArrayList<>(listeners)) {
            l.onChange(value);
        }
    }

    public void addOnFullscreenStateChangedListener(OnFullscreenStateChangedListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeOnFullscreenStateChangedListener(OnFullscreenStateChangedListener listener) {
        listeners.remove(listener);
    }
}
