/*
 * Callback for a shown interstitial, told when it is closed or clicked.
 */
package com.symenia.ad;

public interface InterstitialListener {
	void interstitialClosed();
	void interstitialClicked();
}
