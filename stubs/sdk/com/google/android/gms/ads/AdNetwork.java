/*
 * Part of the Google Mobile Ads stand-in: an ad loads while the device has a connected network
 * and fails with a network error otherwise. Results reach the listener on the main thread, as the
 * SDK delivers them.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

class AdNetwork {
	static final String TAG = "Ads";
	
	static void load(Context context, final String what, final AdListener listener, final Runnable loaded) {
		NetworkInfo network = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		final boolean online = network != null && network.isConnected();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, what + (online ? " loaded" : " failed to load: no network"));
				if(online) {
					loaded.run();
				}
				if(listener != null) {
					if(online) {
						listener.onAdLoaded();
					} else {
						listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
					}
				}
			}
		});
	}
}
