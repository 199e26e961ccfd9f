/*
 * Sends analytics events and screen views through Google Analytics, using the global tracker that
 * the Android launcher activity provides. initTracker must run first, since both send methods use
 * the tracker field that it sets.
 */
package com.symenia.tracker;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.symenia.games.impossiblelaser.android.AndroidLauncher;

public class GoogleAnalyticsTrackerManager implements TrackerInterface{
	private Tracker tracker;
	private AndroidLauncher activity;

	public GoogleAnalyticsTrackerManager(AndroidLauncher p_activity){
		activity = p_activity;
	}
	
	@Override
	public void initTracker() {
		tracker = activity.getTracker(TrackerName.GLOBAL_TRACKER);
	}

	@Override
	public void sendEvent(String p_category, String p_action, String p_label, Long p_value) {
		tracker.send(new HitBuilders.EventBuilder()
		 .setCategory(p_category)
		 .setAction(p_action)
		 .setLabel(p_label)
		 .setValue(p_value)
		 .build());
	}

	@Override
	public void sendScreenView(String screenName) {
		// The screen name is stored on the tracker itself, so later hits also carry it until it is
		// changed.
		tracker.setScreenName(screenName);
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}

}
