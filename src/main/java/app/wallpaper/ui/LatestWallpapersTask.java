package app.wallpaper.ui;

import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import app.wallpaper.model.WallpaperItem;
import app.wallpaper.util.WallpaperDownloader;

/**
 * Lists the wallpapers saved by WallpaperDownloader, newest first, read off the UI thread.
 */
public class LatestWallpapersTask extends AsyncTask<Void, Void, ArrayList<WallpaperItem>> {
    public final WallpaperListFragment fragment;

    public LatestWallpapersTask(WallpaperListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public ArrayList<WallpaperItem> doInBackground(Void... params) {
        ArrayList<WallpaperItem> saved = new ArrayList<>();
        File[] files = WallpaperDownloader.getFolder().listFiles();
        if (files == null) {
            return saved;
        }
        ArrayList<File> sorted = new ArrayList<>(Arrays.asList(files));
        Collections.sort(sorted, new NewestFirst());
        for (File file : sorted) {
            WallpaperItem item = new WallpaperItem(1);
            // The file is named after the wallpaper id, so getSavedFile finds it again.
            item.id = file.getName().replace(".png", "");
            item.imageUrl = Uri.fromFile(file).toString();
            saved.add(item);
        }
        return saved;
    }

    @Override
    public void onPostExecute(ArrayList<WallpaperItem> saved) {
        if (this.fragment.getView() == null) {
            return;
        }
        // Replaces the list, since retry runs the task again without clearing it.
        showList(this.fragment, saved);
    }

    /**
     * Shows a complete local list in place of the old rows; the stored lists end the same way.
     */
    public static void showList(WallpaperListFragment fragment, ArrayList<WallpaperItem> items) {
        WallpaperListFragment.getItems(fragment).clear();
        WallpaperListFragment.getItems(fragment).addAll(items);
        WallpaperListFragment.getAdapter(fragment).notifyDataSetChanged();
        WallpaperListFragment.getRecyclerView(fragment).setVisibility(View.VISIBLE);
        WallpaperListFragment.getSwipeRefresh(fragment).setRefreshing(false);
    }

    public static class NewestFirst implements Comparator<File> {
        @Override
        public int compare(File first, File second) {
            return Long.compare(second.lastModified(), first.lastModified());
        }
    }
}
