/*
 * Click handler for ScrollableWallpaperFragment's standard button. It writes scrollable mode 1 to
 * ScaleModePrefs, redraws the buttons so that only the standard one is highlighted, and then asks
 * the SetAsWallpaper2 host activity to update the views for its current page.
 */
package app.wallpaper.ui;

import android.view.View;

import com.albelio.SetAsWallpaper2;

public class ScrollableStandardClickListener implements View.OnClickListener {
    public final ScrollableWallpaperFragment fragment;

    public ScrollableStandardClickListener(ScrollableWallpaperFragment scrollableWallpaperFragment) {
        this.fragment = scrollableWallpaperFragment;
    }

    @Override
    public void onClick(View view) {
        ScrollableWallpaperFragment.getModePrefs(this.fragment).setScrollableMode(1);
        ScrollableWallpaperFragment.refreshSelection(this.fragment);
        ((SetAsWallpaper2) this.fragment.getActivity()).updateViewsForPage();
    }
}
