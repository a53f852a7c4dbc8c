/*
 * Ad listener that shows a please-wait dialog on the host as soon as it is constructed. On load it
 * dismisses the dialog and shows the host's interstitial; on failure it dismisses the dialog and
 * runs the caller's OnAdClosedListener with the stored arguments. A normal close also runs that
 * listener, so the caller continues after either outcome.
 */
package com.zendato.free.support;

import android.app.ProgressDialog;

import com.google.android.gms.ads.AdListener;
import com.zendato.free.R;
import com.zendato.free.utils.Logger;

public class RahimListener extends AdListener {
	private AdsActivity adsActivity;
	private AdsActivity.OnAdClosedListener listener;
	private Object[] args;
	private ProgressDialog waitDialog;

	public RahimListener(AdsActivity.OnAdClosedListener listener,AdsActivity adsActivity,Object... args) {
		this.listener = listener;
		this.args = args;
		this.adsActivity = adsActivity;
		waitDialog = new ProgressDialog(adsActivity.getHostActivity());
		waitDialog.setTitle(adsActivity.getHostActivity().getString(R.string.message_please_wait));
		// The dialog is shown in the constructor, so the listener has to be created on the UI
		// thread while the host window is alive.
		waitDialog.show();
	}
	
	@Override
	public void onAdClosed() {
		super.onAdClosed();
		if (listener != null)
			listener.onAdClosed(args);
	}
	
	@Override
	public void onAdLoaded() {
		super.onAdLoaded();
		// The dialog is dismissed only while the activity is not finishing, then the interstitial
		// is shown.
		if (adsActivity == null || adsActivity.getHostActivity() == null || waitDialog == null) return;
		if (!adsActivity.getHostActivity().isFinishing() && waitDialog.isShowing())
			waitDialog.dismiss();
		if (adsActivity.getInterstitialAd() != null) {
			Logger.log("RahimListener", "Showing interstitial");
			adsActivity.getInterstitialAd().show();
		}
		
		
	}
	
	@Override
	public void onAdFailedToLoad(int errorCode) {
		super.onAdFailedToLoad(errorCode);
		Logger.log("RahimListener", "Ad failed to load");
		// Same guards as onAdLoaded; when they return early the caller's listener is not run
		// either.
		if (adsActivity == null || adsActivity.getHostActivity() == null || waitDialog == null) return;
		if (waitDialog.isShowing() && !adsActivity.getHostActivity().isFinishing()) {
			waitDialog.dismiss();
			Logger.log("RahimListener", "Dismissing dialog");
		}
		if (listener != null)
			listener.onAdClosed(args);
	}
}
