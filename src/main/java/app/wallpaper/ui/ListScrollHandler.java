package app.wallpaper.ui;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The list's scroll listener: the bars toggle as in ListScrollListener, and scrolling down near
 * the end asks for the next page while the server has more.
 */
public class ListScrollHandler extends ListScrollListener {

    public ListScrollHandler(WallpaperListFragment wallpaperListFragment) {
        super(wallpaperListFragment);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dy <= 0 || WallpaperListFragment.isLoading(this.fragment) || WallpaperListFragment.isLocal(this.fragment)
                || WallpaperListFragment.getLoadedCount(this.fragment) >= WallpaperListFragment.getTotalCount(this.fragment)) {
            return;
        }
        GridLayoutManager layoutManager = WallpaperListFragment.getLayoutManager(this.fragment);
        WallpaperListFragment.setVisibleItemCount(this.fragment, layoutManager.getChildCount());
        WallpaperListFragment.setTotalItemCount(this.fragment, layoutManager.getItemCount());
        // The next page is asked for while a few rows (itemLimit) are still below the screen.
        if (WallpaperListFragment.getVisibleItemCount(this.fragment) + layoutManager.findFirstVisibleItemPosition()
                + WallpaperListFragment.getItemLimit(this.fragment) >= WallpaperListFragment.getTotalItemCount(this.fragment)) {
            WallpaperListFragment.getItems(this.fragment).add(WallpaperListFragment.getLoadingItem());
            WallpaperListFragment.getAdapter(this.fragment).notifyItemInserted(WallpaperListFragment.getItems(this.fragment).size() - 1);
            WallpaperListFragment.setCurrentPage(this.fragment, WallpaperListFragment.getCurrentPage(this.fragment) + 1);
            WallpaperListFragment.loadNextPage(this.fragment);
        }
    }
}
