/*
 * Callback that receives the interval between interstitials, in whole seconds.
 */
package com.symenia.ad;

public interface InterstitialIntervalListener {
	void interstitialIntervalObtained(int intervalInSeconds);
}
