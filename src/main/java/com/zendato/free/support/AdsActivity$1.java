package com.zendato.free.support;

import com.google.android.gms.ads.AdListener;

/**
 * Listener attached by showInterstitialAd outside the delayed-ad flow. Its a() shows the host's
 * current interstitial.
 */
class AdsActivity$1 extends AdListener {
	final AdsActivity activity;
	
	AdsActivity$1(AdsActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onAdLoaded() {
		super.onAdLoaded();
		activity.getInterstitialAd().show();
	}
}
