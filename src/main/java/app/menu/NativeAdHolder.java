/*
 * List cell that shows one native ad. The constructor sets the placeholder's size and margins,
 * inflates the ad layout once and finds the NativeAdView inside it. bind fills that view with the
 * item's NativeAd through the application's ads manager and puts the inflated layout into the
 * placeholder. releaseAd and releaseContext drop references when the holder is no longer needed.
 */
package app.menu;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import model.FrameItem;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.ralrodor.newyear2024.R;
import com.ralrodor.newyear2024.application.HappyNewYear2024Application;

import listener.FrameClickListener;

public class NativeAdHolder extends BaseMenuViewHolder<FrameItem, FrameClickListener> {

    private final View adView;
    private final FrameLayout.LayoutParams adLayoutParams;

    /**
     * The context must be an Activity, or the cast below throws ClassCastException. No click
     * listener is passed to the parent.
     */
    public NativeAdHolder(Context context, View view) {
        super(view);
        this.context = context;

        // Full parent width and 310 dp tall, with a 5 dp left margin and 22 dp on the other three
        // sides.
        adLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(this.context, 310));
        int margins = dpToPx(this.context, 22);

        adLayoutParams.setMargins(dpToPx(this.context, 5), margins, margins, margins);

        // Inflated without a parent and reused on every bind. The removeAllViews call in bind
        // detaches it before it is added again.
        adView = ((Activity) this.context).getLayoutInflater().inflate(R.layout.ad_unified, null);
        nativeAdView = adView.findViewById(R.id.ad);

        bindViews();
    }


    private void bindViews() {
        adPlaceholder = itemView.findViewById(R.id.popup_ad_placeholder);
    }

    @Override
    public void bind(FrameItem item, int position, boolean showLabels, boolean showIcons, int progress, int downloadingPosition) {

        try {
            nativeAd = item.getNativeAd();
            // An item without an ad leaves the placeholder exactly as the last bind left it.
            if (nativeAd != null) {
                try {

                    HappyNewYear2024Application.getInstance().getAdsManager().populateNativeAdView(nativeAd, nativeAdView, false);
                    // Clearing the placeholder first avoids adding a view that already has this
                    // parent, which addView rejects.
                    adPlaceholder.removeAllViews();
                    adPlaceholder.addView(adView);
                    adPlaceholder.setLayoutParams(adLayoutParams);
                    adPlaceholder.invalidate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The view is destroyed and its reference is cleared. The ad object is only dereferenced here
     * and not destroyed.
     */
    public void releaseAd() {
        if (nativeAd != null) {
            nativeAd = null;
        }
        if (nativeAdView != null) {
            nativeAdView.destroy();
            nativeAdView = null;
        }
    }

    /**
     * The context is read only in the constructor, so bind still works after this call.
     */
    public void releaseContext() {
        this.context = null;
    }

    private Context context;
    private NativeAd nativeAd;
    private NativeAdView nativeAdView;
    private FrameLayout adPlaceholder;
}
