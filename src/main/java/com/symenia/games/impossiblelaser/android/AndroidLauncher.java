/*
 * Android entry point that builds the platform services, hands them to the game and forwards
 * activity lifecycle events to the ad managers. onCreate first fetches the master file and passes
 * the same MasterFileManager to both ad managers. It then creates the analytics and share managers
 * and starts the game with all four through the game's constructor. The launcher also caches
 * analytics trackers by name.
 */
package com.symenia.games.impossiblelaser.android;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.symenia.ad.BannerManager;
import com.symenia.ad.InterstitialManager;
import com.symenia.ad.MasterFileManager;
import com.symenia.games.impossiblelaser.R;
import com.symenia.games.impossiblelaser.RightInTheMiddleGame;
import com.symenia.games.share.AndroidShareManager;
import com.symenia.tracker.GoogleAnalyticsTrackerManager;
import com.symenia.tracker.TrackerName;

import java.util.HashMap;

public class AndroidLauncher extends AndroidApplication {
	BannerManager bannerManager;
	InterstitialManager interstitialManager;
	GoogleAnalyticsTrackerManager trackerManager;
	AndroidShareManager shareManager;
	/**
	 * One tracker per name, filled lazily by getTracker.
	 */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		//master file manager
		MasterFileManager masterFileManager = new MasterFileManager(this);		
		masterFileManager.obtainMasterFile();
		
		//ads
		bannerManager = new BannerManager(this, masterFileManager);
		interstitialManager = new InterstitialManager(this, masterFileManager);
		// The ad managers get their own onCreate here, and the overrides below forward start,
		// resume, pause, stop and destroy to them in the same way.
		bannerManager.onCreate();
		interstitialManager.onCreate();
		
		//analytics
		trackerManager = new GoogleAnalyticsTrackerManager(this);
		
		//Share
		shareManager = new AndroidShareManager(this);
		
		initialize(new RightInTheMiddleGame(bannerManager, interstitialManager, trackerManager, shareManager), config);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if(bannerManager != null){
			bannerManager.onStart();
		}
		if(interstitialManager != null){
			interstitialManager.onStart();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(bannerManager != null){
			bannerManager.onResume();
		}
		if(interstitialManager != null){
			interstitialManager.onResume();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(bannerManager != null){
			bannerManager.onPause();
		}
		if(interstitialManager != null){
			interstitialManager.onPause();
		}
	}
	
	@Override
	public void onStop() {
		// Only the interstitial manager is told about onStop; the banner manager gets no stop
		// callback.
		super.onStop();
		if(interstitialManager != null){
			interstitialManager.onStop();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(bannerManager != null){
			bannerManager.onDestroy();
		}
		if(interstitialManager != null){
			interstitialManager.onDestroy();
		}
	}
	
	@Override
	public void onBackPressed() {
		// The interstitial manager returns true when it handles the back press itself, in which
		// case the activity stays open; otherwise the default back behaviour runs.
		if(!interstitialManager.onBackPressed()){			
			//first check for interstitial, if ok, then exit
			super.onBackPressed();
		}
	}
	
	/**
	 * Synchronized so two threads cannot both build and store a tracker for the same name at once.
	 */
	synchronized public Tracker getTracker(TrackerName trackerId){
		// Only GLOBAL_TRACKER gets a real tracker. Any other name stores null, and because the key
		// is then present, later calls return that cached null without trying again.
		if(!mTrackers.containsKey(trackerId)){
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker tracker = null;
			if(trackerId == TrackerName.GLOBAL_TRACKER){
				tracker = analytics.newTracker(R.xml.global_tracker);
			}
			mTrackers.put(trackerId, tracker);
		}
		return mTrackers.get(trackerId);
	}
}
