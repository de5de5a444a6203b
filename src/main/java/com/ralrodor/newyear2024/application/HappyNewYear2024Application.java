/*
 * Sets up the app-wide singleton when the process starts. It starts the Mobile Ads SDK, then
 * creates the consent and ads managers that screens reach through getInstance(). It also reports
 * whether GDPR applies, using the IAB TCF value stored in the default shared preferences.
 */
package com.ralrodor.newyear2024.application;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.ralrodor.newyear2024.ads.AdsManager;

import consent.ConsentManager;

public class HappyNewYear2024Application extends MultiDexApplication {

    private static HappyNewYear2024Application instance;
    private AdsManager adsManager;
    private ConsentManager consentManager;

    public static HappyNewYear2024Application getInstance() {
        return instance;
    }

    public AdsManager getAdsManager() {
        return adsManager;
    }

    public ConsentManager getConsentManager() {
        return consentManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Any exception in this block is only printed, so the static instance and either
            // manager can be left null if an earlier step throws.
            MobileAds.initialize(this, initializationStatus -> onAdsInitialized(initializationStatus));
            instance = this;
            consentManager = ConsentManager.getInstance(this);
            adsManager = new AdsManager(instance);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean isGdprApplies() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A missing key reads as 0, so the answer is false until a consent flow has stored 1.
        return preferences.getInt("IABTCF_gdprApplies", 0) == 1;
    }

    private static void onAdsInitialized(InitializationStatus status) {
        // Nothing to do once the ads SDK has finished initializing.
    }
}
