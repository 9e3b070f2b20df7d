package app.wallpaper.ui;

import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;

import app.wallpaper.model.WallpaperItem;

/**
 * Reloads a list from its start: the stored recents (3) or favorites (4), the saved files (5), or
 * page 1 of a server feed.
 */
public class RefreshWallpapersTask extends AsyncTask<Void, Void, ArrayList<WallpaperItem>> {
    public final WallpaperListFragment fragment;
    public final int from;

    public RefreshWallpapersTask(WallpaperListFragment fragment) {
        this.fragment = fragment;
        this.from = WallpaperListFragment.getFrom(fragment);
    }

    @Override
    public ArrayList<WallpaperItem> doInBackground(Void... params) {
        if (this.from == 3) {
            return WallpaperListFragment.getPrefs(this.fragment).getRecents();
        } else if (this.from == 4) {
            return WallpaperListFragment.getPrefs(this.fragment).getFavorites();
        }
        return null;
    }

    @Override
    public void onPostExecute(ArrayList<WallpaperItem> stored) {
        // The view may be gone by the time the task ends.
        if (this.fragment.getView() == null) {
            return;
        }
        WallpaperListFragment.getRecyclerView(this.fragment).setVisibility(View.VISIBLE);
        if (stored != null) {
            LatestWallpapersTask.showList(this.fragment, stored);
        } else if (this.from == 5) {
            this.fragment.fetchWallpapers();
        } else {
            WallpaperListFragment.setCurrentPage(this.fragment, 1);
            WallpaperListFragment.setLoadedCount(this.fragment, 0);
            WallpaperListFragment.loadNextPage(this.fragment);
        }
    }
}
