package app.wallpaper;

import androidx.viewpager.widget.ViewPager;

import com.albelio.WallpaperDetailsActivity;

import app.wallpaper.model.WallpaperItem;
import app.wallpaper.util.WallpaperListBuilder;
import app.wallpaper.util.WallpaperPrefs;

public class DetailsPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    public final WallpaperDetailsActivity activity;

    public DetailsPageChangeListener(WallpaperDetailsActivity activity) {
        this.activity = activity;
    }

    /**
     * Records the wallpaper shown, and near the end of the pager asks for the next page of the
     * list it came from, once at a time, until the server's total is there.
     */
    @Override
    public void onPageSelected(int position) {
        WallpaperItem item = WallpaperDetailsActivity.visibleWallpapers.get(position);
        WallpaperDetailsActivity.setCurrentWallpaper(this.activity, item);
        if (item.type == 1) {
            new WallpaperPrefs(this.activity).addRecent(item);
        }
        int source = WallpaperDetailsActivity.getFromSource(this.activity);
        if (position + 3 < WallpaperDetailsActivity.visibleWallpapers.size()
                || WallpaperDetailsActivity.isLoading(this.activity)
                || WallpaperListBuilder.countWallpapers(WallpaperDetailsActivity.getAllWallpapers())
                >= WallpaperDetailsActivity.getTotalWallpapers(this.activity)) {
            return;
        }
        if (WallpaperDetailsActivity.getCategoryId(this.activity) != null) {
            WallpaperDetailsActivity.invokeLoadCategoryWallpapers(this.activity);
        } else if (WallpaperDetailsActivity.getSearchString(this.activity) != null) {
            WallpaperDetailsActivity.invokeLoadSearchResults(this.activity);
        } else if (source != 3 && source != 4 && source != 5) {
            // Stored and saved lists are complete already; the others are server feeds.
            WallpaperDetailsActivity.invokeLoadLatestWallpapers(this.activity);
        }
    }
}
