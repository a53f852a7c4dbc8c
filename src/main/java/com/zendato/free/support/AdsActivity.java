package com.zendato.free.support;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Contract for screens that host interstitial and banner ads. The shared logic lives in
 * AdsActivity$$CC.
 */
public interface AdsActivity {
    void onAdFlowFinished();

    InterstitialAd getInterstitialAd();

    void setInterstitialAd(InterstitialAd ad);

    Activity getHostActivity();

    LinearLayout getAdContainer();

    interface OnAdClosedListener {
        /**
         * Receives the data passed to showAd unchanged.
         */
        void onAdClosed(Object... data);
    }

    void showAd(String key, AdsActivity.OnAdClosedListener listener, Object... data);

    void loadInterstitialAd(String key);
}
