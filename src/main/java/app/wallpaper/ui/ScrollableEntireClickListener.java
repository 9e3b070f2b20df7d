/*
 * Click handler for ScrollableWallpaperFragment's entire button. It stores scrollable mode 2 in
 * ScaleModePrefs, redraws the fragment's three mode buttons from the stored value, and then calls
 * updateViewsForPage on the host, which must be a SetAsWallpaper2.
 */
package app.wallpaper.ui;

import android.view.View;

import com.albelio.SetAsWallpaper2;

public class ScrollableEntireClickListener implements View.OnClickListener {
    public final ScrollableWallpaperFragment fragment;

    public ScrollableEntireClickListener(ScrollableWallpaperFragment scrollableWallpaperFragment) {
        this.fragment = scrollableWallpaperFragment;
    }

    @Override
    public void onClick(View view) {
        ScrollableWallpaperFragment.getModePrefs(this.fragment).setScrollableMode(2);
        ScrollableWallpaperFragment.refreshSelection(this.fragment);
        ((SetAsWallpaper2) this.fragment.getActivity()).updateViewsForPage();
    }
}
