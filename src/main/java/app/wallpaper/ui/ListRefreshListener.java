/*
 * Pull-to-refresh handler for WallpaperListFragment. It empties the shared item list, tells the
 * adapter the data changed so that removed rows are not drawn, and then starts the fragment's
 * refresh.
 */
package app.wallpaper.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class ListRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final WallpaperListFragment fragment;

    public ListRefreshListener(WallpaperListFragment wallpaperListFragment) {
        this.fragment = wallpaperListFragment;
    }

    @Override
    public void onRefresh() {
        WallpaperListFragment.getItems(this.fragment).clear();
        WallpaperListFragment.getAdapter(this.fragment).notifyDataSetChanged();
        // reload calls refresh(), which clears the list again and starts RefreshWallpapersTask.
        WallpaperListFragment.reload(this.fragment);
    }
}
