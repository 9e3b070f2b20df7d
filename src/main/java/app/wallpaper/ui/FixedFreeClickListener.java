/*
 * Click handler for FixedWallpaperFragment's free button. It saves fixed mode 6, redraws the mode
 * buttons from the stored value, and then calls updateViewsForPage on the host activity, which
 * must be a SetAsWallpaper2 or the cast fails.
 */
package app.wallpaper.ui;

import android.view.View;

import com.albelio.SetAsWallpaper2;

public class FixedFreeClickListener implements View.OnClickListener {
    public final FixedWallpaperFragment fragment;

    public FixedFreeClickListener(FixedWallpaperFragment fixedWallpaperFragment) {
        this.fragment = fixedWallpaperFragment;
    }

    @Override
    public void onClick(View view) {
        FixedWallpaperFragment.getModePrefs(this.fragment).setFixedMode(6);
        FixedWallpaperFragment.refreshSelection(this.fragment);
        ((SetAsWallpaper2) this.fragment.getActivity()).updateViewsForPage();
    }
}
