/*
 * Wraps an optional analytics tracker so that each call becomes a no-op when no tracker was
 * supplied.
 */
package com.symenia.games.impossiblelaser.tracker;

import com.symenia.tracker.TrackerInterface;

public class TrackerManager {
	public static final String CATEGORY_LEVELS = "Levels";
	/**
	 * The literal % is left in place here; this class never fills it in.
	 */
	public static final String ACTION_LEVEL_COMPLETE = "Level % Complete"; 
	
	TrackerInterface trackerInterface;
	
	public TrackerManager(TrackerInterface p_trackerInterface){
		trackerInterface = p_trackerInterface;
	}
	
	/**
	 * The Google Analytics implementation needs this called before sendEvent, because it fetches
	 * its tracker here.
	 */
	public void initTracker(){
		if(trackerInterface != null)
			trackerInterface.initTracker();
	}
	
	public void sendEvent(String p_category, String p_action, String p_label, Long p_value){
		if(trackerInterface != null)
			trackerInterface.sendEvent(p_category, p_action, p_label, p_value);
	}
}
