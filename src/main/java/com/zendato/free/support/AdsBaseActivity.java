/*
 * Gives screens a base that fills in AdsActivity's accessors so the static helpers there can run
 * the ad flow. The base keeps the current interstitial, hands itself back as the host and exposes
 * the banner container. A subclass sets its content view and then calls showBanner. Interstitials
 * are loaded per key and shown through showAd, which passes the listener and data straight
 * through.
 */
package com.zendato.free.support;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.InterstitialAd;
import com.zendato.free.R;
import com.zendato.free.models.Config;

/**
 * A screen that hosts interstitials and a banner in its ad_container, through the shared ad code
 * in AdsActivity.
 */
public abstract class AdsBaseActivity extends BaseActivity implements AdsActivity {

    private InterstitialAd interstitialAd;
    /**
     * Null until showBanner runs, so getAdContainer returns null before then.
     */
    private LinearLayout adContainer;

    /**
     * Call once the content view is set.
     */
    protected void showBanner() {
        adContainer = findViewById(R.id.ad_container);
        AdsActivity.showBannerAd(this, Config.fromSP(this).getAds().getAdsBanner().getUnitId());
    }

    @Override
    public void showAd(String key, AdsActivity.OnAdClosedListener listener, Object... data) {
        AdsActivity.showInterstitialAd(this, key, listener, data);
    }

    @Override
    public void loadInterstitialAd(String key) {
        AdsActivity.prepareInterstitialAd(this, key);
        AdsActivity.loadAdRequest(this);
    }

    @Override
    public void onAdFlowFinished() {
    }

    @Override
    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    @Override
    public void setInterstitialAd(InterstitialAd ad) {
        interstitialAd = ad;
    }

    @Override
    public Activity getHostActivity() {
        return this;
    }

    @Override
    public LinearLayout getAdContainer() {
        return adContainer;
    }
}
