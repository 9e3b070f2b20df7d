/*
 * Handles the category_list response for WallpaperListFragment. onSuccess appends one
 * WallpaperCategory per entry, with an ad row at fixed positions, and does not notify the adapter.
 * onFailure records the HTTP status in the fragment's errorCode. onFinish runs after either of
 * them: it stops the spinner, shows an error message that depends on connectivity and errorCode
 * when the list is empty, and then notifies the adapter of the whole data set.
 */
package app.wallpaper.ui;

import android.util.Log;
import android.view.View;

import com.qhd.gradient.wallpapers.R;

import org.json.JSONArray;
import org.json.JSONObject;

import app.wallpaper.model.WallpaperCategory;
import app.wallpaper.util.AppUtils;
import app.wallpaper.util.DebugLog;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Fills WallpaperListFragment's list with categories from the HD_WALLPAPER array, and shows the
 * error layout when the list stays empty.
 */
public class WallpaperResponseHandler extends TextHttpResponseHandler {
    public final WallpaperListFragment fragment;

    public WallpaperResponseHandler(WallpaperListFragment wallpaperListFragment) {
        this.fragment = wallpaperListFragment;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        DebugLog.log("myRes", responseString);
        try {
            // If the object or its HTTP_WALLPAPER key is missing, this throws. The catch block
            // then leaves the list as it was.
            JSONArray categories = new JSONObject(responseString).getJSONArray("HD_WALLPAPER");
            for (int i = 0; i < categories.length(); i++) {
                JSONObject object = categories.getJSONObject(i);
                // Each entry needs cid, category_name and category_image. getString throws on a
                // missing key, which stops the loop but keeps the entries added before it.
                String cid = object.getString("cid");
                String categoryName = object.getString("category_name");
                String categoryImage = object.getString("category_image");
                Log.d("MYTHUMB", categoryImage);
                WallpaperCategory category = new WallpaperCategory(1);
                category.id = cid;
                category.image = categoryImage;
                category.name = categoryName;
                // The adapter is not notified here. onFinish does that once for the whole batch.
                WallpaperListFragment.getItems(this.fragment).add(category);
                // Insert an ad item after the sixth entry and then after every seventh.
                if (WallpaperListFragment.getItems(this.fragment).size() == 6) {
                    // The same adItem instance is added each time, so the list can contain it
                    // several times.
                    WallpaperListFragment.getItems(this.fragment).add(this.fragment.adItem);
                }
                else if (WallpaperListFragment.getItems(this.fragment).size() > 3) {
                    // For sizes 4 and 5, Java's remainder is negative and so never 0. From 7
                    // upward, sizes 13, 20, 27 and so on each get an ad, which lands at index 13,
                    // 20, 27 and so on.
                    if ((WallpaperListFragment.getItems(this.fragment).size() - 6) % 7 == 0) {
                        WallpaperListFragment.getItems(this.fragment).add(this.fragment.adItem);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        throwable.printStackTrace();
        // The status is stored for onFinish, which decides which message to show from it.
        WallpaperListFragment.setErrorCode(this.fragment, statusCode);
    }

    @Override
    public void onFinish() {
        // onFinish runs after onSuccess or onFailure, so the spinner always stops and the adapter
        // is always notified.
        super.onFinish();
        WallpaperListFragment.getSwipeRefresh(this.fragment).setRefreshing(false);
        if (WallpaperListFragment.getItems(this.fragment).isEmpty()) {
            // An errorCode of 0 means no connectivity, even when the network is available.
            WallpaperListFragment.getErrorLayout(this.fragment).setVisibility(View.VISIBLE);
            if (AppUtils.isNetworkAvailable(this.fragment.getActivity()) && WallpaperListFragment.getErrorCode(this.fragment) != 0) {
                WallpaperListFragment.getMessageText(this.fragment).setText("Server not responding");
                WallpaperListFragment.getErrorImage(this.fragment).setImageResource(R.drawable.ic_server);
            } else {
                WallpaperListFragment.getMessageText(this.fragment).setText("No internet connectivity");
                WallpaperListFragment.getErrorImage(this.fragment).setImageResource(R.drawable.ic_no_wifi);
            }
        }
        // This notify covers the rows onSuccess appended without notifying, and it also runs when
        // the list is empty.
        WallpaperListFragment.getAdapter(this.fragment).notifyDataSetChanged();
    }
}
