/*
 * Single-method callback signalling that an interstitial has been initialized.
 */
package com.symenia.ad;

public interface InitInterstitialListener {
    public void interstitialInitiated();
}
