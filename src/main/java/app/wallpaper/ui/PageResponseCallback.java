package app.wallpaper.ui;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class PageResponseCallback extends TextHttpResponseHandler {
    public final WallpaperListFragment fragment;

    public PageResponseCallback(WallpaperListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        WallpaperListFragment.handleResponse(this.fragment, responseString);
    }

    /**
     * The status picks the message if the list stays empty: 0 means nothing answered. A next page
     * that failed takes its loading row away and is asked for again on the next scroll to the end.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        throwable.printStackTrace();
        WallpaperListFragment.setErrorCode(this.fragment, statusCode);
        if (WallpaperListFragment.getItems(this.fragment).remove(WallpaperListFragment.getLoadingItem())) {
            WallpaperListFragment.getAdapter(this.fragment).notifyItemRemoved(WallpaperListFragment.getItems(this.fragment).size());
            WallpaperListFragment.setCurrentPage(this.fragment, WallpaperListFragment.getCurrentPage(this.fragment) - 1);
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        WallpaperListFragment.finishLoading(this.fragment);
    }
}
