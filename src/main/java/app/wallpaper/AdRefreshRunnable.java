/*
 * Renders the details screen's native ad when run, through the activity's static render call,
 * holding only that activity.
 */
package app.wallpaper;

import com.albelio.WallpaperDetailsActivity;

public class AdRefreshRunnable implements Runnable {
    public final WallpaperDetailsActivity activity;

    public AdRefreshRunnable(WallpaperDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        WallpaperDetailsActivity.invokeRenderNativeAd(this.activity);
    }
}
