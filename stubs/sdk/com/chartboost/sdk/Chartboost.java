/*
 * Stand-in for the Chartboost SDK, which no reachable registry serves: only the members this
 * project calls. An interstitial caches while the device has a connected network; a shown one
 * stays on screen until close(), click() (the device stand-in calls them for the person's taps)
 * or the back key ends it. Results reach the delegate on the main thread.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
	static final String TAG = "Chartboost";
	static Activity activity;
	static ChartboostDelegate delegate;
	static Set<String> cached = new HashSet<String>();
	/** The location whose interstitial is on screen now, or null. */
	public static String showing;
	
	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		Chartboost.activity = activity;
		Log.i(TAG, "started with app " + appId);
	}
	
	public static void setDelegate(ChartboostDelegate delegate) {
		Chartboost.delegate = delegate;
	}
	
	public static void cacheInterstitial(final String location) {
		NetworkInfo network = ((ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		final boolean online = network != null && network.isConnected();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if(online) {
					cached.add(location);
					Log.i(TAG, "interstitial cached at " + location);
					delegate.didCacheInterstitial(location);
				} else {
					Log.i(TAG, "interstitial failed to cache at " + location + ": no network");
					delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.INTERNET_UNAVAILABLE);
				}
			}
		});
	}
	
	public static void showInterstitial(final String location) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if(cached.remove(location)) {
					showing = location;
					Log.i(TAG, "interstitial shown at " + location);
				} else {
					delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
				}
			}
		});
	}
	
	public static void close() {
		String location = showing;
		showing = null;
		Log.i(TAG, "interstitial closed at " + location);
		delegate.didDismissInterstitial(location);
		delegate.didCloseInterstitial(location);
	}
	
	public static void click() {
		String location = showing;
		showing = null;
		Log.i(TAG, "interstitial clicked at " + location);
		delegate.didClickInterstitial(location);
		delegate.didDismissInterstitial(location);
	}
	
	public static boolean onBackPressed() {
		if(showing == null) {
			return false;
		}
		close();
		return true;
	}
	
	public static void onCreate(Activity activity) {
		Log.i(TAG, "onCreate");
	}
	
	public static void onStart(Activity activity) {
		Log.i(TAG, "onStart");
	}
	
	public static void onResume(Activity activity) {
		Log.i(TAG, "onResume");
	}
	
	public static void onPause(Activity activity) {
		Log.i(TAG, "onPause");
	}
	
	public static void onStop(Activity activity) {
		Log.i(TAG, "onStop");
	}
	
	public static void onDestroy(Activity activity) {
		Log.i(TAG, "onDestroy");
	}
}
