/*
 * Loads and shows a full-screen ad in two steps. requestInterstitial starts a load and reports
 * loaded or error, then showInterstitial displays the ad if it is ready and reports closed or
 * clicked. onCreate must run first, since it creates the ad, its single listener and the shared
 * request. Each caller listener is one-shot: it is cleared after its first callback, so later
 * events cannot reach a stale caller.
 */
package com.symenia.ad;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.symenia.games.impossiblelaser.R;

public class AdmobInterstitialProviderManager extends InterstitialProviderManager {
	
	Activity activity;
	InterstitialAd interstitialAd;
	AdRequest adRequest;
	InterstitialRequestListener interstitialRequestListener;
	InterstitialListener interstitialListener;

	@Override
	public void onCreate(Activity activity) {
		this.activity = activity;
		providerName = AdProvidersEnum.admob.name();
		interstitialAd = new InterstitialAd(activity);
		interstitialAd.setAdUnitId(activity.getResources().getString(R.string.admob_interstitial_id));
		interstitialAd.setAdListener(new AdListener(){
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				if(interstitialListener != null) {
					interstitialListener.interstitialClosed();
					// Clearing it here means one showing reports either closed or clicked, never
					// both.
					interstitialListener = null;
				}
			}
			
			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
				if(interstitialListener != null) {
					// Leaving the app through the ad is reported to the caller as a click.
					interstitialListener.interstitialClicked();
					interstitialListener = null;
				}
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				if(interstitialRequestListener != null) {
					interstitialRequestListener.interstitialLoaded();
					interstitialRequestListener = null;
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				System.out.println("#####admob load interstitial failed: " + errorCode);
				if(interstitialRequestListener != null) {
					interstitialRequestListener.error();
					interstitialRequestListener = null;
				}
			}
			
		});
		adRequest = new AdRequest.Builder()
			.addTestDevice("2D35B7E0211F51D5F0ED78F63DF107B5")
			.addTestDevice("42CC2D1BB0D3CD529A8C034489765526")
			.addTestDevice("7F221300C942D18463EFFBCE79629CDF")
			.addTestDevice("B7D57B0F54401E7FD84037949ED32CB8")
			.addTestDevice("3D5D6F1DD5F4CA482530F6394B7A77F2")
			.addTestDevice("7E6234514D69254C3AB2E9CEF47E6127")
			.build();

	}

	@Override
	public void requestInterstitial(InterstitialRequestListener interstitialRequestListener) {
		this.interstitialRequestListener = interstitialRequestListener;
		// The listener is stored before the load is posted, so the load callback finds it.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				interstitialAd.loadAd(adRequest);
			}
		});
	}

	@Override
	public void showInterstitial(InterstitialListener interstitialListener) {
		this.interstitialListener = interstitialListener;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// If no ad has loaded yet, nothing is shown and no callback is made now.
				if(interstitialAd.isLoaded()) {
					interstitialAd.show();
				}
			}
		});
	}
}
