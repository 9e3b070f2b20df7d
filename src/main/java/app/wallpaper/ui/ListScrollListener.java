package app.wallpaper.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.albelio.MainActivity;

public class ListScrollListener extends RecyclerView.OnScrollListener {
    public final WallpaperListFragment2 fragment;

    public ListScrollListener(WallpaperListFragment2 wallpaperListFragment2) {
        this.fragment = wallpaperListFragment2;
    }

    /**
     * A downward scroll (dy > 0) hides the bars, and any other delta, including 0, shows them.
     * Nothing happens before the user touches the list. The flag pair stops repeat calls. The host
     * must be MainActivity.
     */
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dy > 0) {
            if (WallpaperListFragment2.isUserTouched(this.fragment) && !WallpaperListFragment2.isBarsHidden(this.fragment)) {
                ((MainActivity) this.fragment.getActivity()).hideBars();
                WallpaperListFragment2.setBarsHidden(this.fragment, true);
                WallpaperListFragment2.setBarsShown(this.fragment, false);
            }
        } else if (WallpaperListFragment2.isUserTouched(this.fragment) && !WallpaperListFragment2.isBarsShown(this.fragment)) {
            ((MainActivity) this.fragment.getActivity()).showBars();
            WallpaperListFragment2.setBarsShown(this.fragment, true);
            WallpaperListFragment2.setBarsHidden(this.fragment, false);
        }
    }
}
