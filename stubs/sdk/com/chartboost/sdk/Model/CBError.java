/*
 * Stand-in for the Chartboost SDK's error kinds: only those this stand-in reports.
 */
package com.chartboost.sdk.Model;

public class CBError {
	public enum CBImpressionError {
		INTERNET_UNAVAILABLE,
		NO_AD_FOUND
	}
}
