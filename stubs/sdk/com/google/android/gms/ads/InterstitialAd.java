/*
 * Stand-in for the Google Mobile Ads SDK's full-screen ad. show() puts the loaded ad on screen
 * until the person closes it or clicks it (close() and click(), which the device stand-in calls
 * for their taps); either ends the ad, and the next show needs a new load.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
	/** The ad on screen now, or null. */
	public static InterstitialAd showing;
	
	Context context;
	String adUnitId;
	AdListener adListener;
	boolean loaded;
	
	public InterstitialAd(Context context) {
		this.context = context;
	}
	
	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}
	
	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}
	
	public void loadAd(AdRequest adRequest) {
		AdNetwork.load(context, "interstitial " + adUnitId, adListener, new Runnable() {
			@Override
			public void run() {
				loaded = true;
			}
		});
	}
	
	public boolean isLoaded() {
		return loaded;
	}
	
	public void show() {
		loaded = false;
		showing = this;
		Log.i(AdNetwork.TAG, "interstitial " + adUnitId + " shown");
	}
	
	public void close() {
		showing = null;
		Log.i(AdNetwork.TAG, "interstitial " + adUnitId + " closed");
		adListener.onAdClosed();
	}
	
	public void click() {
		showing = null;
		Log.i(AdNetwork.TAG, "interstitial " + adUnitId + " clicked");
		adListener.onAdLeftApplication();
		adListener.onAdClosed();
	}
}
