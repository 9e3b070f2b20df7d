/*
 * Hides the host MainActivity's bars when the user scrolls the wallpaper list down and shows them
 * again on other scrolls. The fragment's barsHidden and barsShown flags make sure each call is
 * made once for each change of direction. The userTouched flag, which ListTouchListener sets,
 * keeps scrolls that happen before any touch from moving the bars.
 */
package app.wallpaper.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.albelio.MainActivity;

public class ListScrollListener extends RecyclerView.OnScrollListener {
    public final WallpaperListFragment fragment;

    public ListScrollListener(WallpaperListFragment wallpaperListFragment) {
        this.fragment = wallpaperListFragment;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // A positive dy means the content moved up. For example, dy = 12 hides the bars, and dy =
        // -5 shows them.
        if (dy > 0) {
            // When the bars are already hidden, nothing happens, so repeated downward scroll
            // events do not call hideBars again.
            if (WallpaperListFragment.isUserTouched(this.fragment) && !WallpaperListFragment.isBarsHidden(this.fragment)) {
                ((MainActivity) this.fragment.getActivity()).hideBars();
                WallpaperListFragment.setBarsHidden(this.fragment, true);
                WallpaperListFragment.setBarsShown(this.fragment, false);
            }
        } else if (WallpaperListFragment.isUserTouched(this.fragment) && !WallpaperListFragment.isBarsShown(this.fragment)) {
            ((MainActivity) this.fragment.getActivity()).showBars();
            WallpaperListFragment.setBarsShown(this.fragment, true);
            WallpaperListFragment.setBarsHidden(this.fragment, false);
        }
    }
}
