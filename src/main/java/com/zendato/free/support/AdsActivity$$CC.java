package com.zendato.free.support;

import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.zendato.free.models.Config;
import com.zendato.free.utils.AdsUtils;
import com.zendato.free.utils.ConfigUtils;
import com.zendato.free.utils.Logger;

/**
 * Shared ad code for AdsActivity implementations.
 */

public abstract class AdsActivity$$CC {
	/**
	 * Loading starts before the branch. Delayed-ad users get the listener from RahimListener. For
	 * everyone else the listener fires at once, before any ad. onAdFlowFinished always runs
	 * immediately in both branches.
	 */
	public static void showInterstitialAd(AdsActivity _this,String actionKey,AdsActivity.OnAdClosedListener listener,Object... data) {
		_this.loadInterstitialAd(actionKey);
		if(ConfigUtils.isDelayedAdUser(_this.getHostActivity()))
		{
			Logger.log("AdsActivity", "User is Rahim. Showing dialog in RahimListener");
			_this.getInterstitialAd().setAdListener(new RahimListener(listener,_this,data));
		}
		else {
				Logger.log("AdsActivity", "User is Normal. Showing directly ad");
			if (listener != null)
				listener.onAdClosed(data);
			if (_this.getInterstitialAd() != null)
				_this.getInterstitialAd().setAdListener(new AdsActivity$1(_this));
		}
		_this.onAdFlowFinished();
	}
	
	public static void loadAdRequest(AdsActivity _this) {
		AdRequest adRequest = new AdRequest.Builder().build();
		_this.getInterstitialAd().loadAd(adRequest);
	}
	
	public static void prepareInterstitialAd(AdsActivity _this,String key) {
		// The interstitial is always replaced, even when the key has no ad unit; in that case it
		// stays without a unit id.
		_this.setInterstitialAd(new InterstitialAd(_this.getHostActivity()));
		Config config = Config.fromSP(_this.getHostActivity());
		if(AdsUtils.getAdUnit(config, key) == null) return;
		String unitId = AdsUtils.getAdUnit(config, key).getUnitId();
		if (unitId != null) {
			_this.getInterstitialAd().setAdUnitId(unitId);
		}
	}
	
	/**
	 * A null unit id or a missing container adds nothing, although an AdView is still created.
	 */
	public static void showBannerAd(AdsActivity _this,String unitId) {
		AdView adView = new AdView(_this.getHostActivity());
		
		if(unitId == null) return;
		
		adView.setAdUnitId(unitId);
		adView.setAdSize(AdSize.SMART_BANNER);
		
		LinearLayout adContainer = _this.getAdContainer();
		if (adContainer == null) {
			Logger.log("BaseActivity", "Activity doesn't have ad_container");
			return;
		}
		adContainer.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("EB8C731EDC67A49D95B30A09CD2127F4").build();
		adView.loadAd(adRequest);
	}
	
}
