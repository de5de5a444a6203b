// Stand-in for the ads SDK's ad listener: the stand-in AdView never loads an ad, so onAdLoaded is not called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
