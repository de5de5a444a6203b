/*
 * Takes a native ad that has just arrived and shows it in a MyShareActivity. The ad is handed to
 * BackgroundExecutor, and its callbacks then set the activity's pendingNativeAd, inflate the ad
 * layout and ask the activity to place it in its ad placeholder.
 */
package com.ralrodor.newyear2024.activities;

import com.google.android.gms.ads.nativead.NativeAd;
import com.ralrodor.newyear2024.R;

import tasks.BackgroundExecutor;

class AdLoadCallback extends BackgroundExecutor.BackgroundTask<Boolean> {
    final NativeAd nativeAd;
    final int adHeight;
    final MyShareActivity activity;

    AdLoadCallback(MyShareActivity activity, NativeAd nativeAd, int adHeight) {
        this.activity = activity;
        this.nativeAd = nativeAd;
        this.adHeight = adHeight;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public Boolean doInBackground() {
        // This stored ad is what showPendingNativeAd fills the ad view with in onPostExecute, so
        // it must be set first. The returned value is not read.
        activity.pendingNativeAd = nativeAd;
        return false;
    }

    @Override
    public void onPostExecute(Boolean aBoolean) {
        // Display the native ad
        try {
            // Clearing the task lets loadNativeAd accept the next ad delivery.
            activity.adLoadTask = null;
            activity.adView = activity.getLayoutInflater().inflate(R.layout.ad_unified, null);
            activity.adContainerView = activity.adView.findViewById(R.id.ad);
            activity.showPendingNativeAd(activity.adView, activity.adPlaceholder, adHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
