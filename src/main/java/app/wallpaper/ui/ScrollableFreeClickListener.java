/*
 * Click handler for ScrollableWallpaperFragment's free button. It writes scrollable mode 3,
 * redraws the mode buttons so that this one is highlighted, and then asks the SetAsWallpaper2 host
 * activity to update the views for the current page.
 */
package app.wallpaper.ui;

import android.view.View;

import com.albelio.SetAsWallpaper2;

public class ScrollableFreeClickListener implements View.OnClickListener {
    public final ScrollableWallpaperFragment fragment;

    public ScrollableFreeClickListener(ScrollableWallpaperFragment scrollableWallpaperFragment) {
        this.fragment = scrollableWallpaperFragment;
    }

    @Override
    public void onClick(View view) {
        ScrollableWallpaperFragment.getModePrefs(this.fragment).setScrollableMode(3);
        ScrollableWallpaperFragment.refreshSelection(this.fragment);
        ((SetAsWallpaper2) this.fragment.getActivity()).updateViewsForPage();
    }
}
