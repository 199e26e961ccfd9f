package com.symenia.ad;

import android.app.Activity;

/**
 * One interstitial network. InterstitialManager creates each by reflection, sets its priority,
 * probability and providerName from the master file and forwards the activity lifecycle and back
 * presses to it.
 */
public abstract class InterstitialProviderManager {
	public int priority;
	public float probability;
	public String providerName;
	
	public abstract void requestInterstitial(InterstitialRequestListener listener);
	public abstract void showInterstitial(InterstitialListener listener);
	
	public void onCreate(Activity activity) {}
	public void onStart() {}
	public void onResume() {}
	public void onPause() {}
	public void onStop() {}
	public void onDestroy() {}
	
	/**
	 * True when the network consumed the back press.
	 */
	public boolean onBackPressed() {
		return false;
	}
}
