package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's listener (no ad service is rebuilt here). The app overrides
 * onAdLoaded, onAdClosed and onAdFailedToLoad.
 */
public class AdListener {
    /**
     * Only these three callbacks exist here, while the library's AdListener also has onAdOpened.
     */
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
