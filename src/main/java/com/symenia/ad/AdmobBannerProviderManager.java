/*
 * Shows a smart-size banner pinned to the bottom of the activity, built lazily on the first
 * showBanner call. onCreate must run first to store the activity. init then builds the view and
 * the request on the UI thread, and showBanner queues the load after that work. Visibility is kept
 * in a flag, so a setBannerVisible call made before the ad loads takes effect once onAdLoaded
 * fires. Pause, resume and destroy reach the view only once it exists.
 */
package com.symenia.ad;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.symenia.games.impossiblelaser.R;

public class AdmobBannerProviderManager extends BannerProviderManager {

	Activity activity;
	AdView adView;
	boolean adLoaded;
	boolean visible;
	String bannerId;
	AdRequest adRequest;
	BannerListener bannerListener;
	/**
	 * Set before the UI-thread work runs, so repeated showBanner calls never build a second view.
	 */
	boolean initiated;

	private void init() {
		bannerId = activity.getResources().getString(R.string.admob_banner_id);
		initiated = true;
		// Posted before the loadAd runnable in showBanner, so the UI thread creates adView before
		// that runnable uses it.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				visible = true;
				adView = new AdView(activity);
				adRequest = new AdRequest.Builder()
					.addTestDevice("2D35B7E0211F51D5F0ED78F63DF107B5")
					.addTestDevice("42CC2D1BB0D3CD529A8C034489765526")
					.addTestDevice("7F221300C942D18463EFFBCE79629CDF")
					.addTestDevice("B7D57B0F54401E7FD84037949ED32CB8")
					.addTestDevice("3D5D6F1DD5F4CA482530F6394B7A77F2")
					.addTestDevice("7E6234514D69254C3AB2E9CEF47E6127")
					.build();
				adView.setAdSize(AdSize.SMART_BANNER);
		        adView.setAdUnitId(bannerId);
		        adView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
				adView.setAdListener(new AdListener(){
					@Override
					public void onAdFailedToLoad(int errorCode) {
						super.onAdFailedToLoad(errorCode);
						if(bannerListener != null) {
							bannerListener.bannerFailedToLoad();
						}
					}
					
					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						if(bannerListener != null) {
							bannerListener.bannerLoaded(adView.getWidth(), adView.getHeight());
						}
						// Marks the ad as loaded so later setBannerVisible calls change the view,
						// then applies whatever visibility was last requested.
						adLoaded = true;
						if(visible) {
							adView.setVisibility(View.VISIBLE);
						} else {
							adView.setVisibility(View.INVISIBLE);
						}
					}
				});
		        FrameLayout.LayoutParams adViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		        adViewParams.gravity = Gravity.BOTTOM;
		        // WRAP_CONTENT with bottom gravity lays the banner over the existing content along
		        // the bottom edge.
		        activity.addContentView(adView, adViewParams);		        
			}
		});
	}
	
	@Override
	public void showBanner(BannerListener bannerListener) {
		this.bannerListener = bannerListener;
		if(!initiated) {
			init();
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		        adView.loadAd(adRequest);
				
			}
		});
	}

	@Override
	public void setBannerVisible(boolean visible) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdmobBannerProviderManager.this.visible = visible; 
				// Before the first load only the flag is stored, and onAdLoaded applies it.
				if(adLoaded) {
					if(AdmobBannerProviderManager.this.visible) {
						adView.setVisibility(View.VISIBLE);
					} else {
						adView.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
	}

	@Override
	public void onCreate(Activity activity) {
		this.activity = activity;
		providerName = AdProvidersEnum.admob.name();
	}

	@Override
	public void onPause() {
		// adView stays null until the first showBanner, so lifecycle calls made before that do
		// nothing.
		if(adView != null) {
			adView.pause();
		}
	}

	@Override
	public void onResume() {
		if(adView != null) {
			adView.resume();
		}
	}

	@Override
	public void onDestroy() {
		if(adView != null) {
			adView.destroy();
		}
	}
}
