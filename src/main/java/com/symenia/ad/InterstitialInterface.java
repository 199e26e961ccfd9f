/*
 * Contract for interstitial ads: init and interval lookup, house interstitials shown on a given
 * HUD Stage, and provider interstitials requested and then shown through listeners.
 */
package com.symenia.ad;

import com.badlogic.gdx.scenes.scene2d.Stage;

public interface InterstitialInterface {
	public void init();
	public void getInterstitialInterval(InterstitialIntervalListener listener);

	boolean isHouseInterstitialLoaded(Stage hud);
	public void requestHouseInterstitial(Stage hud);
	public void closeHouseInterstitial();
	public void cancelShowHouseInterstitial();
	public void showHouseInterstitial(Stage hud);

	public void requestInterstitial(InterstitialRequestListener listener);
	public void showInterstitial(InterstitialListener listener);
}
