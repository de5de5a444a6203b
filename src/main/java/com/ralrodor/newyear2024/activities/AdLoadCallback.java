package com.ralrodor.newyear2024.activities;

import com.google.android.gms.ads.nativead.NativeAd;
import com.ralrodor.newyear2024.R;

import tasks.BackgroundExecutor;

/**
 * Hands a native ad to MyShareActivity through BackgroundExecutor. The background step only stores
 * the ad, and displaying it happens in onPostExecute.
 */
class AdLoadCallback extends BackgroundExecutor.BackgroundTask<Boolean> {
    final NativeAd nativeAd;
    final int adHeight;
    final MyShareActivity outer;

    AdLoadCallback(MyShareActivity outer, NativeAd nativeAd, int adHeight) {
        this.outer = outer;
        this.nativeAd = nativeAd;
        this.adHeight = adHeight;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public Boolean doInBackground() {
        outer.pendingNativeAd = nativeAd;
        return false;
    }

    @Override
    public void onPostExecute(Boolean aBoolean) {
        // Display the native ad
        try {
            // Cleared first so a later loadNativeAd can start a new task even if inflating fails.
            outer.adLoadTask = null;
            outer.adView = outer.getLayoutInflater().inflate(R.layout.ad_unified, null);
            outer.adContainerView = outer.adView.findViewById(R.id.ad);
            outer.showPendingNativeAd(outer.adView, outer.adPlaceholder, adHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
