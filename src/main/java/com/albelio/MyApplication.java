package com.albelio;

import android.app.Application;

import com.qhd.gradient.wallpapers.R;

public class MyApplication extends Application {

    /**
     * Every API request goes to this address. It comes from a setting rather than the code, so a
     * build or a test can point it at another server.
     */
    public static String baseUrl;

    @Override
    public void onCreate() {
        super.onCreate();
        baseUrl = getString(R.string.base_url);
    }
}
