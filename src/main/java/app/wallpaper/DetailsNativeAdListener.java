package app.wallpaper;

import android.view.View;

import com.albelio.WallpaperDetailsActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.NativeAdListener;

public class DetailsNativeAdListener implements NativeAdListener {
    public final WallpaperDetailsActivity activity;
    public final View nativeAdLayout;

    public DetailsNativeAdListener(WallpaperDetailsActivity activity, View nativeAdLayout) {
        this.activity = activity;
        this.nativeAdLayout = nativeAdLayout;
    }

    /**
     * The layout joins the ads container on the first load only, since a view can have one
     * parent; each load then renders into it after the refresh delay.
     */
    @Override
    public void onAdLoaded(Ad ad) {
        if (this.nativeAdLayout.getParent() == null) {
            this.activity.adsContainer.addView(this.nativeAdLayout);
        }
        WallpaperDetailsActivity.invokeScheduleAdRefresh(this.activity);
    }
}
