/*
 * Resolves the main and accent colour resources through the application context, so it works
 * without an activity, and tints menu icons with the main colour.
 */
package mobi.quarador.music.standard.util;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.MenuItem;

import quarador.android.a810dishapatani.R;

import mobi.quarador.music.standard.application.SysApplication;

/**
 * The app's colours.
 */
public final class ColorUtil {
    private ColorUtil() {
    }

    public static int getMainColor() {
        return ContextCompat.getColor(SysApplication.getInstance(), R.color.main_color);
    }

    public static int getAccentColor() {
        return ContextCompat.getColor(SysApplication.getInstance(), R.color.accent_color);
    }

    /** Tints the item's icon with the main colour. */
    public static void tintMenuItem(MenuItem item) {
        Drawable icon = item.getIcon();
        if (icon != null) {
            // mutate comes first, so the tint changes only this icon and not other drawables that
            // share its state.
            icon = DrawableCompat.wrap(icon.mutate());
            DrawableCompat.setTint(icon, getMainColor());
            item.setIcon(icon);
        }
    }
}
