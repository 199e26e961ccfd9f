/*
 * Callbacks that report a loaded banner's pixel size or a load failure.
 */
package com.symenia.ad;

public interface BannerListener {
	public void bannerLoaded(int bannerWidthPixels, int bannerHeightPixels);
	public void bannerFailedToLoad();
}
