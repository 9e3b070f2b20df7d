package app.wallpaper.ui;

import android.view.View;

import com.albelio.WallpaperDetailsActivity;

import java.io.File;

import app.wallpaper.util.AppUtils;
import app.wallpaper.util.WallpaperDownloader;

/**
 * Ends a page's download. It holds the activity, not the page, because the pager may drop the page
 * while the download runs, and the overlay must still go.
 */
public class PageDownloadCallback implements WallpaperDownloader.Callback {
    public final WallpaperDetailsActivity activity;

    public PageDownloadCallback(WallpaperDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloaded(File file, int requestCode, int resType) {
        this.activity.overlayView.setVisibility(View.GONE);
        AppUtils.showToast(this.activity, "Wallpaper saved");
    }

    @Override
    public void onDownloadFailed(int requestCode) {
        this.activity.overlayView.setVisibility(View.GONE);
        AppUtils.showToast(this.activity, "Download failed");
    }
}
