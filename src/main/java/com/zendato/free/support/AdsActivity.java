/*
 * Defines what a screen must supply to show ads (host activity, interstitial slot, banner
 * container, an end-of-flow hook) and shares the ad logic as static methods over that contract.
 * showInterstitialAd asks the host to load an interstitial for an action key, then attaches a
 * listener that decides when the ad appears and when the caller's OnAdClosedListener runs.
 * prepareInterstitialAd creates the interstitial and sets its unit id from the stored config, and
 * showBannerAd adds a smart banner to the host's container.
 */
package com.zendato.free.support;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.zendato.free.models.Config;
import com.zendato.free.utils.AdsUtils;
import com.zendato.free.utils.ConfigUtils;
import com.zendato.free.utils.Logger;

/**
 * Contract for screens that host interstitial and banner ads, with the shared ad code as static
 * methods.
 */
public interface AdsActivity {
    void onAdFlowFinished();

    InterstitialAd getInterstitialAd();

    void setInterstitialAd(InterstitialAd ad);

    Activity getHostActivity();

    LinearLayout getAdContainer();

    interface OnAdClosedListener {
        /**
         * Receives the same varargs the caller passed in, so context can ride through the ad flow.
         */
        void onAdClosed(Object... data);
    }

    void showAd(String key, AdsActivity.OnAdClosedListener listener, Object... data);

    void loadInterstitialAd(String key);

    static void showInterstitialAd(AdsActivity activity, String actionKey, AdsActivity.OnAdClosedListener listener, Object... data) {
        activity.loadInterstitialAd(actionKey);
        // For users ConfigUtils.isDelayedAdUser flags, the caller's listener waits in
        // RahimListener until the ad closes or fails; otherwise it runs at once and the ad shows
        // whenever it finishes loading.
        if (ConfigUtils.isDelayedAdUser(activity.getHostActivity())) {
            Logger.log("AdsActivity", "User is Rahim. Showing dialog in RahimListener");
            activity.getInterstitialAd().setAdListener(new RahimListener(listener, activity, data));
        } else {
            Logger.log("AdsActivity", "User is Normal. Showing directly ad");
            if (listener != null)
                listener.onAdClosed(data);
            if (activity.getInterstitialAd() != null)
                activity.getInterstitialAd().setAdListener(new ShowWhenLoadedListener(activity));
        }
        // Called in both branches right after the listeners are set, not when the ad closes.
        activity.onAdFlowFinished();
    }

    static void loadAdRequest(AdsActivity activity) {
        AdRequest adRequest = new AdRequest.Builder().build();
        activity.getInterstitialAd().loadAd(adRequest);
    }

    static void prepareInterstitialAd(AdsActivity activity, String key) {
        activity.setInterstitialAd(new InterstitialAd(activity.getHostActivity()));
        Config config = Config.fromSP(activity.getHostActivity());
        // With no ad unit for the key, the new interstitial is kept without a unit id.
        if (AdsUtils.getAdUnit(config, key) == null) return;
        String unitId = AdsUtils.getAdUnit(config, key).getUnitId();
        if (unitId != null) {
            activity.getInterstitialAd().setAdUnitId(unitId);
        }
    }

    static void showBannerAd(AdsActivity activity, String unitId) {
        AdView adView = new AdView(activity.getHostActivity());

        // With no unit id the banner is built but never added to the container.
        if (unitId == null) return;

        adView.setAdUnitId(unitId);
        adView.setAdSize(AdSize.SMART_BANNER);

        LinearLayout adContainer = activity.getAdContainer();
        if (adContainer == null) {
            Logger.log("BaseActivity", "Activity doesn't have ad_container");
            return;
        }
        adContainer.addView(adView);
        // The request registers a fixed test device id before loading.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("EBA76DE9B767166CB850019E62549E89").build();
        adView.loadAd(adRequest);
    }

    /**
     * Listener attached by showInterstitialAd outside the delayed-ad flow. Once the interstitial
     * has loaded, it shows the host's current one.
     */
    class ShowWhenLoadedListener extends AdListener {
        final AdsActivity activity;

        ShowWhenLoadedListener(AdsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            activity.getInterstitialAd().show();
        }
    }
}
