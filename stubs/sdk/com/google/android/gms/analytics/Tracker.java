/*
 * Stand-in for Google Analytics' Tracker: a sent hit is logged and kept in hits, in order, with
 * the tracking id and the screen name set at the time.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	/** Every hit sent by any tracker, oldest first. */
	public static final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
	
	final String trackingId;
	String screenName;
	
	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}
	
	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}
	
	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(params);
		hit.put("&tid", trackingId);
		if(screenName != null) {
			hit.put("&cd", screenName);
		}
		synchronized(hits) {
			hits.add(hit);
		}
		Log.i("Analytics", "hit " + hit);
	}
}
