package com.symenia.ad;

import com.badlogic.gdx.scenes.scene2d.Stage;

/**
 * Banner and house-ad operations used by the game; house ads are drawn as actors on a scene2d
 * Stage.
 */
public interface BannerInterface {
	// will initialize the banner(s)
	public void init();
	// will show the highest priority banner available, listener to notify
	public void showBanner(BannerListener bannerListener);
	// will hide the highest priority banner available
	public void hideBanner();
	// will show or hide the current banner
	public void setBannerVisible(boolean visible);
	// will request a house ad
	public void requestHouseAd(Stage stage);
	// will show a house ad
	public void showHouseAd(Stage stage, BannerListener bannerListener);
	// will hide a house ad
	public void hideHouseAd(Stage stage);
	
}
