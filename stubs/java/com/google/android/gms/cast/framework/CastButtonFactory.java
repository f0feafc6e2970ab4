// Stand-in for the Cast framework's com.google.android.gms.cast.framework.CastButtonFactory (Google
// Play services): the cast menu item connects to the stand-in's local device when tapped.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        if (item != null) {
            item.setOnMenuItemClickListener(menuItem -> {
                CastContext.getSharedInstance(context).getSessionManager().startSession();
                return true;
            });
        }
        return item;
    }
}
