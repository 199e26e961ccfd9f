/*
 * Names the trackers that the launcher can supply; only a global one exists.
 */
package com.symenia.tracker;

public enum TrackerName {
	GLOBAL_TRACKER
}
