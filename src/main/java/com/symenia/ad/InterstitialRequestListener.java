/*
 * Callbacks that report whether an interstitial load succeeded or failed.
 */
package com.symenia.ad;

public interface InterstitialRequestListener {
	public void interstitialLoaded();
	public void error();
}
