/*
 * Stand-in for the Google Cast framework (com.google.android.gms.cast.framework, play-services-cast-framework),
 * a device library that cannot be had here: only the members the app calls. No cast device is ever
 * found and no session ever starts.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

public final class CastButtonFactory {
    private CastButtonFactory() { }

    /** With no cast device around, the menu's route button is left as it is (it finds no route). */
    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        if (item == null) throw new IllegalArgumentException("menu doesn't contain a menu item whose ID is " + menuResourceId);
        return item;
    }
}
