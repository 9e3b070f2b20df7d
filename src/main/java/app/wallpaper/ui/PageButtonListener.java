/*
 * Routes every button of a wallpaper page by view id: download, set as, or else a favorite toggle
 * followed by a refresh of its display.
 */
package app.wallpaper.ui;

import android.view.View;

import com.qhd.gradient.wallpapers.R;

public class PageButtonListener implements View.OnClickListener {
    public final WallpaperPageFragment fragment;

    public PageButtonListener(WallpaperPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnDownload) {
            this.fragment.download();
        } else if (view.getId() == R.id.btnSetAs) {
            this.fragment.openSetAs();
        } else {
            this.fragment.prefs.toggleFavorite(this.fragment.model);
            // The display is refreshed after the toggle so it shows the stored state.
            this.fragment.updateFavorite();
        }
    }
}
