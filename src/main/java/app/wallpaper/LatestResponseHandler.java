/*
 * Parses one JSON page of wallpapers found under HD_WALLPAPER and appends it to a copy of the
 * activity's full list, then hands that list back. It then records the server's count, steps the
 * page number and tells the pager adapter. onFinish clears the loading flag after success and
 * failure alike, so DetailsPageChangeListener can ask for another page.
 */
package app.wallpaper;

import com.albelio.BaseActivity;
import com.albelio.WallpaperDetailsActivity;
import com.loopj.android.http.TextHttpResponseHandler;

import org.json.JSONObject;

import java.util.ArrayList;

import app.wallpaper.model.WallpaperItem;
import app.wallpaper.util.WallpaperListBuilder;
import cz.msebera.android.httpclient.Header;

/**
 * Appends a page of a server feed to the pager's lists, as the main list would have shown it.
 */
public class LatestResponseHandler extends TextHttpResponseHandler {
    public final WallpaperDetailsActivity activity;

    public LatestResponseHandler(WallpaperDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        try {
            JSONObject response = new JSONObject(responseString);
            // A copy is filled, so a page that fails to parse partway leaves the shared list as it
            // was.
            ArrayList<WallpaperItem> list = new ArrayList<>(WallpaperDetailsActivity.getAllWallpapers());
            WallpaperListBuilder.addWallpapers(this.activity, response.getJSONArray("HD_WALLPAPER"), list,
                    WallpaperListBuilder.countWallpapers(list), BaseActivity.displayMode);
            WallpaperDetailsActivity.setWallpapers(this.activity, list);
            // The total comes fresh with each page; DetailsPageChangeListener stops asking once
            // the counted wallpapers reach it.
            WallpaperDetailsActivity.setTotalWallpapers(this.activity, response.getInt("count"));
            // The page number advances only after a page parsed, so a failed or unreadable page
            // keeps its number.
            WallpaperDetailsActivity.setPageNumber(this.activity, WallpaperDetailsActivity.getPageNumber(this.activity) + 1);
            WallpaperDetailsActivity.getPagerAdapter(this.activity).notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        throwable.printStackTrace();
    }

    @Override
    public void onFinish() {
        super.onFinish();
        WallpaperDetailsActivity.setLoading(this.activity, false);
    }
}
