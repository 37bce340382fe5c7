// Stand-in for the AdMob SDK's AdListener: no-op callbacks for ad load results; not the real SDK.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
