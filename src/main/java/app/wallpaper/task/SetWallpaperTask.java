/*
 * Runs a WallpaperAction off the UI thread behind the progress dialog, then reports the outcome.
 * An Exception from the action is returned as the result instead of thrown, so onPostExecute tells
 * failure from success by its type; success shows a long Snackbar with a CHECK action, failure a
 * message through AppUtils.
 */
package app.wallpaper.task;

import android.app.Activity;

import app.wallpaper.util.AppUtils;

import com.google.android.material.snackbar.Snackbar;
import com.qhd.gradient.wallpapers.R;

public final class SetWallpaperTask extends ProgressTask<Void, Void, Object> {

    public final WallpaperSetter.WallpaperAction action;
    public final Activity activity;

    public SetWallpaperTask(WallpaperSetter.WallpaperAction action, Activity activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public Object doInBackground(Void... params) {
        return setWallpaper(params);
    }

    public Object setWallpaper(Void... params) {
        try {
            action.run();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return e;
        }
    }

    @Override
    public void onPostExecute(Object result) {
        // Dismisses the progress dialog before either message is shown.
        super.onPostExecute(result);
        if (result instanceof Exception) {
            AppUtils.showMessage(activity, "Failed to set Wallpaper");
        } else {
            Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), "Wallpaper has been set", Snackbar.LENGTH_LONG);
            snackbar.setAction("CHECK", new CheckListener(this));
            snackbar.setActionTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.yellow));
            snackbar.show();
        }
    }
}
