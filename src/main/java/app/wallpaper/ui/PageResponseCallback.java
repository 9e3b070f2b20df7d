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
     * The status picks the message if the list stays empty: 0 means nothing answered.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        throwable.printStackTrace();
        WallpaperListFragment.setErrorCode(this.fragment, statusCode);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        WallpaperListFragment.finishLoading(this.fragment);
    }
}
