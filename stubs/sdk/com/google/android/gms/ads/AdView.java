/*
 * Stand-in for the Google Mobile Ads SDK's banner view: a real android View, a plain coloured
 * strip 50 dp high across the screen once an ad has loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View {
	AdSize adSize;
	String adUnitId;
	AdListener adListener;
	boolean loaded;
	
	public AdView(Context context) {
		super(context);
	}
	
	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}
	
	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}
	
	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}
	
	public void loadAd(AdRequest adRequest) {
		AdNetwork.load(getContext(), "banner " + adUnitId, adListener, new Runnable() {
			@Override
			public void run() {
				loaded = true;
				setBackgroundColor(0xff3366cc);
				requestLayout();
			}
		});
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = loaded ? (int)(50 * getResources().getDisplayMetrics().density) : 0;
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}
	
	public void pause() {
		Log.i(AdNetwork.TAG, "banner paused");
	}
	
	public void resume() {
		Log.i(AdNetwork.TAG, "banner resumed");
	}
	
	public void destroy() {
		Log.i(AdNetwork.TAG, "banner destroyed");
	}
}
