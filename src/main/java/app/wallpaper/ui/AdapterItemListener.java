package app.wallpaper.ui;

import android.content.Intent;

import com.albelio.WallpaperDetailsActivity;

import java.util.ArrayList;

import app.wallpaper.adapter.WallpaperAdapter;
import app.wallpaper.model.WallpaperCategory;
import app.wallpaper.model.WallpaperItem;

public class AdapterItemListener implements WallpaperAdapter.ItemListener {
    public final WallpaperListFragment fragment;

    public AdapterItemListener(WallpaperListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Hands the list's rows to the details screen, which pages through them and loads the pages
     * after them. Only wallpapers open; category, ad, loading and header rows do nothing.
     */
    @Override
    public void onItemClick(int position) {
        WallpaperItem item = WallpaperListFragment.getItems(this.fragment).get(position);
        if (item.type != 1 || item instanceof WallpaperCategory) {
            return;
        }
        ArrayList<WallpaperItem> rows = new ArrayList<>(WallpaperListFragment.getItems(this.fragment));
        // A page still loading shows only its loading row here, so the details screen asks for it.
        boolean pageLoading = rows.remove(WallpaperListFragment.getLoadingItem());
        WallpaperDetailsActivity.setWallpapers(this.fragment.getActivity(), rows);
        Intent intent = new Intent(this.fragment.getActivity(), WallpaperDetailsActivity.class);
        // setWallpapers drops the header and maybe the ad rows, so the position is looked up again.
        intent.putExtra("pos_list", WallpaperDetailsActivity.visibleWallpapers.indexOf(item));
        intent.putExtra("from", WallpaperListFragment.getFrom(this.fragment));
        intent.putExtra("page_number", WallpaperListFragment.getCurrentPage(this.fragment) + (pageLoading ? 0 : 1));
        intent.putExtra("total_video_in_list", WallpaperListFragment.getTotalCount(this.fragment));
        this.fragment.startActivity(intent);
    }
}
