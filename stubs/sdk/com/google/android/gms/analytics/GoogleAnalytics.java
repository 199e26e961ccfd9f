/*
 * Stand-in for Google Analytics, which no reachable registry serves: only the members this project
 * calls. A tracker takes its tracking id from the tracker configuration XML it is built from.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

public class GoogleAnalytics {
	static GoogleAnalytics instance;
	Context context;
	
	GoogleAnalytics(Context context) {
		this.context = context;
	}
	
	public static synchronized GoogleAnalytics getInstance(Context context) {
		if(instance == null || instance.context != context.getApplicationContext()) {
			instance = new GoogleAnalytics(context.getApplicationContext());
		}
		return instance;
	}
	
	public Tracker newTracker(int configResId) {
		String trackingId = null;
		try {
			XmlResourceParser parser = context.getResources().getXml(configResId);
			while(parser.next() != XmlPullParser.END_DOCUMENT) {
				if(parser.getEventType() == XmlPullParser.START_TAG && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
					trackingId = parser.nextText();
				}
			}
			parser.close();
		} catch(Exception e) {
			throw new IllegalArgumentException("unreadable tracker configuration " + configResId, e);
		}
		return new Tracker(trackingId);
	}
}
