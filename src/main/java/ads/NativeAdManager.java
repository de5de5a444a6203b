package ads;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Keeps the native ad loaded ahead, for the screens that show one as soon as they open.
 */
public class NativeAdManager {
    private NativeAd nativeAd;

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(NativeAd nativeAd) {
        if (this.nativeAd != null) {
            this.nativeAd.destroy();
        }
        this.nativeAd = nativeAd;
    }
}
