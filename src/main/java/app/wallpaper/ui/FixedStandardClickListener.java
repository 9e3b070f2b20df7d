/*
 * Click handler for FixedWallpaperFragment's standard button. It saves fixed mode 4 in
 * ScaleModePrefs, redraws the buttons so that the standard one is highlighted, and then has the
 * SetAsWallpaper2 host refresh its page views.
 */
package app.wallpaper.ui;

import android.view.View;

import com.albelio.SetAsWallpaper2;

public class FixedStandardClickListener implements View.OnClickListener {
    public final FixedWallpaperFragment fragment;

    public FixedStandardClickListener(FixedWallpaperFragment fixedWallpaperFragment) {
        this.fragment = fixedWallpaperFragment;
    }

    @Override
    public void onClick(View view) {
        FixedWallpaperFragment.getModePrefs(this.fragment).setFixedMode(4);
        FixedWallpaperFragment.refreshSelection(this.fragment);
        ((SetAsWallpaper2) this.fragment.getActivity()).updateViewsForPage();
    }
}
