package app.wallpaper;

import com.albelio.WallpaperDetailsActivity;

/**
 * The pager reports no page change for the page it opens at, so that page is handled here.
 */
public class DetailsPagerReadyRunnable implements Runnable {
    public final WallpaperDetailsActivity activity;

    public DetailsPagerReadyRunnable(WallpaperDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        new DetailsPageChangeListener(this.activity)
                .onPageSelected(WallpaperDetailsActivity.getPager(this.activity).getCurrentItem());
    }
}
