/*
 * Retry button handler for the list's error screen. It shows the refresh spinner first, then
 * empties the items, notifies the adapter and starts the fragment's refresh, in the same way as a
 * swipe refresh.
 */
package app.wallpaper.ui;

import android.view.View;

public class ListRetryClickListener implements View.OnClickListener {
    public final WallpaperListFragment fragment;

    public ListRetryClickListener(WallpaperListFragment wallpaperListFragment) {
        this.fragment = wallpaperListFragment;
    }

    @Override
    public void onClick(View view) {
        // The spinner is set by hand because a button press, unlike a swipe, does not start it.
        WallpaperListFragment.getSwipeRefresh(this.fragment).setRefreshing(true);
        WallpaperListFragment.getItems(this.fragment).clear();
        WallpaperListFragment.getAdapter(this.fragment).notifyDataSetChanged();
        WallpaperListFragment.reload(this.fragment);
    }
}
