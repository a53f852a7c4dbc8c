package com.zendato.free.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.google.android.gms.ads.InterstitialAd;
import com.zendato.free.R;
import com.zendato.free.fragments.TagsFragment;
import com.zendato.free.models.Config;
import com.zendato.free.support.AdsActivity;
import com.zendato.free.support.AdsActivity$$CC;
import com.zendato.free.support.BaseActivity;
import com.zendato.free.vendor.Factory;

/**
 * The sound browser: hosts TagsFragment with a banner below it, and shows the interstitials its
 * fragment asks for.
 */
public class FreeSoundActivity extends BaseActivity implements AdsActivity {

    private InterstitialAd interstitialAd;
    private LinearLayout adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_sound);
        adContainer = (LinearLayout) findViewById(R.id.ad_container);
        Config config = Config.fromSP(this);
        AdsActivity$$CC.showBannerAd(this, config.getAds().getAdsBanner().getUnitId());
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, Factory.createFragment(TagsFragment.class, R.layout.fragment_tags))
                    .commit();
        }
    }

    @Override
    public void showAd(String key, AdsActivity.OnAdClosedListener listener, Object... data) {
        AdsActivity$$CC.showInterstitialAd(this, key, listener, data);
    }

    @Override
    public void loadInterstitialAd(String key) {
        AdsActivity$$CC.prepareInterstitialAd(this, key);
        AdsActivity$$CC.loadAdRequest(this);
    }

    @Override
    public void onAdFlowFinished() {
    }

    @Override
    public Activity getHostActivity() {
        return this;
    }

    @Override
    public LinearLayout getAdContainer() {
        return adContainer;
    }

    @Override
    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    @Override
    public void setInterstitialAd(InterstitialAd ad) {
        this.interstitialAd = ad;
    }
}
