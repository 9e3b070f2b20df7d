package app.wallpaper;

import com.albelio.BaseActivity;
import com.albelio.SplashActivity;
import com.loopj.android.http.TextHttpResponseHandler;

import org.json.JSONObject;

import app.wallpaper.ui.WallpaperListFragment;
import app.wallpaper.util.ScaleModePrefs;
import cz.msebera.android.httpclient.Header;

/**
 * Takes the start answer: the settings, and the first page of the most viewed feed, which the
 * list then shows without asking again.
 */
public class SplashResponseHandler extends TextHttpResponseHandler {
    public final SplashActivity activity;
    public final ScaleModePrefs prefs;

    public SplashResponseHandler(SplashActivity activity, ScaleModePrefs prefs) {
        this.activity = activity;
        this.prefs = prefs;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        try {
            JSONObject settings = new JSONObject(responseString).getJSONObject("settings");
            this.prefs.setHeaderEnabled(settings.getBoolean("header"));
            this.prefs.setSortOrder(settings.getInt("sort_order"));
            BaseActivity.displayMode = settings.getInt("display_mode");
            BaseActivity.showVideos = settings.getBoolean("show_videos");
            WallpaperListFragment.cachedResponse = responseString;
        } catch (Exception e) {
            // The app starts with the settings it had.
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        throwable.printStackTrace();
    }

    // The main screen opens whether the request worked or not.
    @Override
    public void onFinish() {
        super.onFinish();
        SplashActivity.startMain(this.activity);
    }
}
