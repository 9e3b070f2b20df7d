package app.wallpaper.ui;

import androidx.recyclerview.widget.GridLayoutManager;

public class SpanSizeListener extends GridLayoutManager.SpanSizeLookup {
    public final WallpaperListFragment fragment;

    public SpanSizeListener(WallpaperListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Loading, ad and header rows (types 2, 3, 4) take the whole row of three; wallpapers take one
     * cell.
     */
    @Override
    public int getSpanSize(int position) {
        int type = WallpaperListFragment.getItems(this.fragment).get(position).type;
        return type == 2 || type == 3 || type == 4 ? 3 : 1;
    }
}
