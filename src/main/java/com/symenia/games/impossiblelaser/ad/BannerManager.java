/*
 * Wraps an optional platform banner service so the game can show a regular banner and a house
 * banner. Every method does nothing when the service is null. showBanner passes a listener that
 * records a banner height when a banner loads, and on failure schedules showBanner again.
 */
package com.symenia.games.impossiblelaser.ad;

import com.badlogic.gdx.utils.Timer;
import com.symenia.ad.BannerInterface;
import com.symenia.ad.BannerListener;
import com.symenia.games.impossiblelaser.RightInTheMiddleGame;
import com.symenia.games.impossiblelaser.screen.Screen;

public class BannerManager {
	/**
	 * Seconds to wait before showBanner retries after a failed load, since libGDX Timer delays are
	 * given in seconds.
	 */
	private static final float RETRY_TIME = 10;
	RightInTheMiddleGame game;
	BannerInterface bannerInterface;
	/**
	 * Stays 0 until a banner loads, then holds the fixed value 100 whatever screen size the
	 * service reports.
	 */
	public float bannerHeight;
	public float houseBannerHeight;
	
	/**
	 * Constructs a BannerManager
	 * @param bannerInterface
	 * @param game
	 */
	public BannerManager(BannerInterface bannerInterface, RightInTheMiddleGame game){
		this.bannerInterface = bannerInterface;
		bannerHeight = 0;
		this.game = game;
	}
	
	/**
	 * shows the banner
	 */
	public void showBanner(){
		//showing banner if not null
		if(bannerInterface != null){
			bannerInterface.showBanner(new BannerListener() {
				
				@Override
				public void bannerLoaded(int screenWidth, int screenHeight) {
					bannerHeight = 100;
					if(game.getScreen() != null && game.getScreen() instanceof Screen){
					}
				}
				
				@Override
				public void bannerFailedToLoad() {
					//reload banner if failed
					Timer.schedule(new Timer.Task() {
						@Override
						public void run() {
							BannerManager.this.showBanner();
						}
					}, RETRY_TIME);
				}
			});
		}
	}
	
	/**
	 * inits the banner service
	 */
	public void init(){
		if(bannerInterface != null){
			bannerInterface.init();
		}
	}
	
	/**
	 * sets the banner's visibility
	 * @param visible
	 */
	public void setBannerVisible(boolean visible){
		if(bannerInterface != null){
			bannerInterface.setBannerVisible(visible);
		}
	}
	
	public void showHouseAd(){
		if(bannerInterface != null){
			// The house ad is attached to the game's HUD stage, and unlike showBanner a failed
			// load here is not retried.
			bannerInterface.showHouseAd(game.hudStage, new BannerListener() {
				
				@Override
				public void bannerLoaded(int screenWidth, int screenHeight) {
					houseBannerHeight = 100;
					if(game.getScreen() != null && game.getScreen() instanceof Screen){
					}
				}

				@Override
				public void bannerFailedToLoad() {
				}
			});
		}
	}
	
	public void requestHouseAd() {
		if (bannerInterface != null) {
			bannerInterface.requestHouseAd(game.hudStage);
		}
	}
}
