/*
 * Tints the icon of each top-level item in a menu with one colour; items with no icon are skipped.
 */
package com.module.findphone.ads;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.graphics.drawable.DrawableCompat;

public class MenuIconTinter {
    public static void tintMenuIcons(Menu menu, int color) {
        for(int index=0; index < menu.size(); index++) {
            final MenuItem menuItem = menu.getItem(index);
            tintItem(color, menuItem);
        }
    }

    private static void tintItem(int color, MenuItem menuItem) {
        Drawable drawable = menuItem.getIcon();
        if(drawable != null) {
            Drawable wrapped = DrawableCompat.wrap(drawable);
            // mutate gives the drawable its own state, so the tint does not spread to other users
            // of the same icon resource.
            drawable.mutate();
            DrawableCompat.setTint(wrapped, color);
            menuItem.setIcon(wrapped);
        }
    }
}
