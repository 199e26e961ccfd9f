package com.symenia.ad;

import android.app.Activity;

/**
 * One banner network. BannerManager creates each by reflection, sets its priority, probability
 * and providerName from the master file and forwards the activity lifecycle to it.
 */
public abstract class BannerProviderManager {
	public int priority;
	public float probability;
	public String providerName;
	
	public abstract void showBanner(BannerListener bannerListener);
	public abstract void setBannerVisible(boolean visible);
	
	public void onCreate(Activity activity) {}
	public void onStart() {}
	public void onResume() {}
	public void onPause() {}
	public void onDestroy() {}
}
