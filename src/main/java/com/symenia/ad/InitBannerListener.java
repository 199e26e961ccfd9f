/*
 * Single-method callback signalling that a banner has been initialized.
 */
package com.symenia.ad;

public interface InitBannerListener {
    public void bannerInitialized();
}
