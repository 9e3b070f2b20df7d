/*
 * Shows a splash screen while fetching settings from MyApplication.baseUrl, and opens MainActivity
 * after 3 seconds through navigateRunnable. The handler, the timeout runnable and settingsRequest
 * are shared state: back press, destruction and navigation each cancel both the timer and the
 * request. startMain lets code outside the class trigger the same navigation.
 */
package com.albelio;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import app.wallpaper.util.WallpaperApi;
import app.wallpaper.util.ScaleModePrefs;
import app.wallpaper.SplashTimeoutRunnable;
import app.wallpaper.SplashResponseHandler;

import com.qhd.gradient.wallpapers.R;

public class SplashActivity extends BaseActivity {

    public Handler handler = new Handler();
    public Runnable navigateRunnable = new SplashTimeoutRunnable(this);
    public RequestHandle settingsRequest;

    public static void startMain(SplashActivity activity) {
        activity.navigateToMain();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cancels the pending timeout and request so that nothing opens MainActivity after the
        // user has left.
        handler.removeCallbacks(navigateRunnable);
        if (settingsRequest != null && !settingsRequest.isFinished()) {
            settingsRequest.cancel(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        loadSettings();

        // The timer starts regardless of the request; navigateToMain cancels whichever of the two
        // is still pending.
        handler.postDelayed(navigateRunnable, 3000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A splash recreated after rotation runs its own timeout and request, so this one's must
        // not open MainActivity as well.
        handler.removeCallbacks(navigateRunnable);
        if (settingsRequest != null && !settingsRequest.isFinished()) {
            settingsRequest.cancel(true);
        }
    }

    public final void loadSettings() {
        ScaleModePrefs prefs = new ScaleModePrefs(this);
        RequestParams params = new RequestParams();
        settingsRequest = WallpaperApi.client.get(MyApplication.baseUrl, params,
                new SplashResponseHandler(this, prefs));
    }

    public final void navigateToMain() {
        // A call that arrives after the activity is finishing starts nothing, so MainActivity
        // can't be opened twice from this screen.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (settingsRequest != null) {
            settingsRequest.cancel(true);
        }
        handler.removeCallbacks(navigateRunnable);
        startActivity(new Intent(getActivity(), MainActivity.class));
        getActivity().finish();
    }
}
