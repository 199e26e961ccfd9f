/*
 * Stand-in for the Google Mobile Ads SDK's AdSize: a width and height in dp, where -1 width means
 * the full screen width and -2 height a height chosen from the screen.
 */
package com.google.android.gms.ads;

public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize(-1, -2);
	
	final int width, height;
	
	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
