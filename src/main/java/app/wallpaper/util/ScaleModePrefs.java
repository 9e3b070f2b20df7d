/*
 * Reads and writes typed settings in one private SharedPreferences file. Every setter uses apply,
 * so the disk write happens in the background, while reads through the same preferences see the
 * new value at once.
 */
package app.wallpaper.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's scale modes (scrollable 1 standard, 2 entire, 3 free; fixed 4 standard, 5 entire,
 * 6 free) and the settings the server sends at start, kept across launches.
 */
public class ScaleModePrefs {
    public final SharedPreferences prefs;

    public ScaleModePrefs(Context context) {
        this.prefs = context.getSharedPreferences("scale_mode_prefs", Context.MODE_PRIVATE);
    }

    public int getScrollableMode() {
        // Defaults when nothing is stored: scrollable 1, fixed 4, sort order 1, header off, and no
        // permission marked as requested.
        return this.prefs.getInt("scrollable_mode", 1);
    }

    public void setScrollableMode(int mode) {
        this.prefs.edit().putInt("scrollable_mode", mode).apply();
    }

    public int getFixedMode() {
        return this.prefs.getInt("fixed_mode", 4);
    }

    public void setFixedMode(int mode) {
        this.prefs.edit().putInt("fixed_mode", mode).apply();
    }

    public int getSortOrder() {
        return this.prefs.getInt("sort_order", 1);
    }

    public void setSortOrder(int sortOrder) {
        this.prefs.edit().putInt("sort_order", sortOrder).apply();
    }

    public boolean isHeaderEnabled() {
        return this.prefs.getBoolean("header", false);
    }

    public void setHeaderEnabled(boolean enabled) {
        this.prefs.edit().putBoolean("header", enabled).apply();
    }

    /**
     * The key is built from the permission name, so each permission keeps its own flag, for
     * example "requested_android.permission.CAMERA".
     */
    public boolean isPermissionRequested(String permission) {
        return this.prefs.getBoolean("requested_" + permission, false);
    }

    public void setPermissionRequested(String permission, boolean requested) {
        this.prefs.edit().putBoolean("requested_" + permission, requested).apply();
    }
}
