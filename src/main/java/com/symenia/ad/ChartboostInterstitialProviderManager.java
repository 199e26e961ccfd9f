/*
 * Adapts the Chartboost SDK to InterstitialProviderManager. onCreate starts the SDK with the app
 * id and signature read from string resources, then installs a delegate. requestInterstitial and
 * showInterstitial store the caller's listener and forward to the SDK; the delegate later reports
 * back to whichever listener is stored. The lifecycle methods pass the activity saved in onCreate
 * to the SDK, so onCreate has to run before any of them.
 */
package com.symenia.ad;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.symenia.games.impossiblelaser.R;

public class ChartboostInterstitialProviderManager extends InterstitialProviderManager {

	/**
	 * Set only in onCreate; every lifecycle forward hands it to the SDK, so it is null until
	 * onCreate has run.
	 */
	Activity activity;
	/**
	 * Pending request listener, cleared after the first cache or load-failure callback, so each
	 * request is answered at most once.
	 */
	InterstitialRequestListener interstitialRequestListener;
	/**
	 * Listener for the ad being shown, cleared after the first dismiss, close or click callback.
	 */
	InterstitialListener interstitialListener;
	
	public ChartboostInterstitialProviderManager() {
	}

	@Override
	public void onCreate(Activity currentActivity) {
		activity = currentActivity;
		providerName = AdProvidersEnum.chartboost.name();
		
		String appId = activity.getResources().getString(R.string.chartboost_app_id);
		String appSignature = activity.getResources().getString(R.string.chartboost_app_signature);
		
		// The SDK is started and given its delegate before onCreate is forwarded to it.
		Chartboost.startWithAppId(activity, appId, appSignature);
		Chartboost.setDelegate(new ChartboostDelegate() {
			public void didCacheInterstitial(String location) {
				super.didCacheInterstitial(location);
				System.out.println("#####chartboost interstitial cached :)");
				if(interstitialRequestListener != null) {
					interstitialRequestListener.interstitialLoaded();
					interstitialRequestListener = null;
				}
			}
			public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
				super.didFailToLoadInterstitial(location, error);
				System.out.println("#####chartboost load interstitial failed: "+ error.name());
				if(interstitialRequestListener != null) {
					interstitialRequestListener.error();
					interstitialRequestListener = null;
				}
			}
			public void didDismissInterstitial(String location) {
				super.didDismissInterstitial(location);
				if(interstitialListener != null) {
					interstitialListener.interstitialClosed();
					interstitialListener = null;
				}
			}
			public void didCloseInterstitial(String location) {
				super.didCloseInterstitial(location);
				if(interstitialListener != null) {
					interstitialListener.interstitialClosed();
					interstitialListener = null;
				}
			}
			// A click also clears the listener, so a close that follows on the same show reaches
			// no listener.
			public void didClickInterstitial(String location) {
				super.didClickInterstitial(location);
				if(interstitialListener != null) {
					interstitialListener.interstitialClicked();
					interstitialListener = null;
				}
			}
		});
		
		Chartboost.onCreate(activity);
	}

	@Override
	public void requestInterstitial(InterstitialRequestListener listener) {
		interstitialRequestListener = listener;
		// Caching here and showing below both use the same "Default" location name.
		Chartboost.cacheInterstitial("Default");
	}

	@Override
	public void showInterstitial(InterstitialListener listener) {
		interstitialListener = listener;
		Chartboost.showInterstitial("Default");
	}

	@Override
	public void onStart() {
		Chartboost.onStart(activity);
	}

	@Override
	public void onResume() {
		Chartboost.onResume(activity);
	}

	@Override
	public void onPause() {
		Chartboost.onPause(activity);
	}

	@Override
	public void onStop() {
		Chartboost.onStop(activity);
	}

	@Override
	public void onDestroy() {
		Chartboost.onDestroy(activity);
	}

	@Override
	public boolean onBackPressed() {
		return Chartboost.onBackPressed();
	}
	
}
