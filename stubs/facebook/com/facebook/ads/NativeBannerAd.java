// Stand-in for the ad service's SDK (not the real one): loadAd reports a loaded ad with
// placeholder texts on the main thread, without any network.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public class NativeBannerAd implements Ad {
    public final Context context;
    public final String placementId;
    public NativeAdListener listener;
    public View registeredView;

    public NativeBannerAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Loaded(this));
    }

    public String getAdvertiserName() {
        return "Sample advertiser";
    }

    public String getAdSocialContext() {
        return "Placeholder ad";
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public String getSponsoredTranslation() {
        return "Sponsored";
    }

    public void registerViewForInteraction(View view, AdIconView icon, List<View> clickableViews) {
        this.registeredView = view;
    }

    public void unregisterView() {
        this.registeredView = null;
    }

    public void destroy() {
        this.listener = null;
        this.registeredView = null;
    }

    public static class Loaded implements Runnable {
        public final NativeBannerAd ad;

        public Loaded(NativeBannerAd ad) {
            this.ad = ad;
        }

        @Override
        public void run() {
            if (this.ad.listener != null) {
                this.ad.listener.onAdLoaded(this.ad);
            }
        }
    }
}
