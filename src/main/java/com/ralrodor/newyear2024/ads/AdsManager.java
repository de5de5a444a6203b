package com.ralrodor.newyear2024.ads;

import android.content.Context;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.ralrodor.newyear2024.R;

import ads.ConfigData;
import ads.NativeAdManager;

/**
 * Loads and shows the app's ads once consent allows them.
 */
public class AdsManager {
    private final Context context;
    private final NativeAdManager nativeAdManager = new NativeAdManager();
    private ConfigData configData;
    private boolean adsEnabled;

    public AdsManager(Context context) {
        this.context = context;
    }

    public void applyConfig(ConfigData configData) {
        this.configData = configData;
    }

    /**
     * Called once consent allows ads; preloads the native ad that screens show as they open.
     */
    public void enableAds() {
        adsEnabled = true;
        loadNativeAd(context.getString(R.string.frames_native_id), nativeAdManager::setNativeAd);
    }

    /**
     * The banner size for the screen's width; null until the launcher has applied its config.
     */
    public AdSize getAdSize() {
        return configData == null ? null : configData.getAdSize();
    }

    public NativeAdManager getNativeAdManager() {
        return nativeAdManager;
    }

    public void loadNativeAd(String adUnitId, NativeAd.OnNativeAdLoadedListener listener) {
        if (adsEnabled) {
            new AdLoader.Builder(context, adUnitId).forNativeAd(listener).build()
                    .loadAd(new AdRequest.Builder().build());
        }
    }

    public void populateNativeAdView(NativeAd nativeAd, NativeAdView nativeAdView, boolean showMedia) {
        nativeAdView.setNativeAd(nativeAd);
    }

    /**
     * Shows an interstitial ad where one is loaded, then runs the action; no interstitial is loaded
     * in this build, so the action runs at once.
     */
    public void showInterstitial(Runnable action, int placement) {
        action.run();
    }

    /**
     * Shows the ad of the exit screen where one is loaded; none is loaded in this build.
     */
    public void showExitAd(boolean exiting) {
    }

    /**
     * Whether the given number of hours has passed since the given time in milliseconds.
     */
    public boolean isTimeElapsed(int hours, long since) {
        return System.currentTimeMillis() - since >= hours * 3_600_000L;
    }

    public void release() {
        nativeAdManager.setNativeAd(null);
    }
}
