package app.wallpaper.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class ListRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final WallpaperListFragment2 fragment;

    public ListRefreshListener(WallpaperListFragment2 wallpaperListFragment2) {
        this.fragment = wallpaperListFragment2;
    }

    @Override
    public void onRefresh() {
        // Empties the list before refresh so the reload starts from an empty list.
        WallpaperListFragment2.getItems(this.fragment).clear();
        WallpaperListFragment2.getAdapter(this.fragment).e();
        WallpaperListFragment2.refresh(this.fragment);
    }
}
