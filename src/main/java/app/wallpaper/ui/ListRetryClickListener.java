package app.wallpaper.ui;

import android.view.View;

public class ListRetryClickListener implements View.OnClickListener {
    public final WallpaperListFragment2 fragment;

    public ListRetryClickListener(WallpaperListFragment2 wallpaperListFragment2) {
        this.fragment = wallpaperListFragment2;
    }

    @Override
    public void onClick(View view) {
        // Pull-to-refresh shows its spinner by itself, but a button press does not, so it is
        // turned on here.
        WallpaperListFragment2.getSwipeRefresh(this.fragment).setRefreshing(true);
        WallpaperListFragment2.getItems(this.fragment).clear();
        WallpaperListFragment2.getAdapter(this.fragment).e();
        WallpaperListFragment2.refresh(this.fragment);
    }
}
