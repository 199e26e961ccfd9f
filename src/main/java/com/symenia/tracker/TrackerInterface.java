package com.symenia.tracker;

/**
 * Analytics calls the game makes; initTracker runs before any hit is sent.
 */
public interface TrackerInterface {
	public void initTracker();
	public void sendEvent(String p_category, String p_action, String p_label, Long p_value);
	public void sendScreenView(String screenName);
}
