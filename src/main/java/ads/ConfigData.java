package ads;

import android.content.Context;

import com.google.android.gms.ads.AdSize;

/**
 * The ad settings that depend on the screen: the banner size for its width.
 */
public class ConfigData {
    private final AdSize adSize;

    private ConfigData(AdSize adSize) {
        this.adSize = adSize;
    }

    public static ConfigData create(Context context, int widthDp) {
        return new ConfigData(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, widthDp));
    }

    public AdSize getAdSize() {
        return adSize;
    }
}
