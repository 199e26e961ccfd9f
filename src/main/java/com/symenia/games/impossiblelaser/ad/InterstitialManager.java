package com.symenia.games.impossiblelaser.ad;

import com.badlogic.gdx.utils.Timer;
import com.symenia.ad.InterstitialInterface;
import com.symenia.ad.InterstitialIntervalListener;
import com.symenia.ad.InterstitialListener;
import com.symenia.ad.InterstitialRequestListener;
import com.symenia.games.impossiblelaser.RightInTheMiddleGame;

/**
 * Manages an use case for an interstitial ad in the game
 *
 */
public class InterstitialManager {
	private static final float REQUEST_RETRY_TIME = 10;
	/**
	 * Default interval, in the unit of the delta passed to update; replaced by any value the
	 * interface reports.
	 */
	private static final int SHOW_INTERSTITIAL_INTERVAL = 300;
	InterstitialInterface interstitialInterface;
	RightInTheMiddleGame game;
	boolean interstitialLoaded;
	boolean requestingInterstitial;
	InterstitialRequestListener interstitialRequestListener;
	InterstitialListener interstitialListener;
	int interstitialInterval;
	/**
	 * Starts at 0, so the first interstitial shows only after interstitialInterval has built up,
	 * e.g. 300 with deltas in seconds is five minutes.
	 */
	float time;
	Timer.Task requestInterstitialTask;
	
	/**
	 * constructs a InterstitialManager
	 * @param interstitialInterface
	 * @param game
	 */
	public InterstitialManager(InterstitialInterface interstitialInterface, RightInTheMiddleGame game){
		this.interstitialInterface = interstitialInterface;
		this.game = game;
		
		interstitialInterval = SHOW_INTERSTITIAL_INTERVAL;
		
		interstitialRequestListener = new InterstitialRequestListener() {
			
			@Override
			public void interstitialLoaded() {
				//interstitial loaded, so we cannot request another one until it is closed
				interstitialLoaded = true;
				requestingInterstitial = false;
				System.out.println("#####interstitial loaded :)");
			}
			
			@Override
			public void error() {
				//interstitial failed to load, so request a new one later
				interstitialLoaded = false;
				// The retry goes through the shared task, so requestInterstitial runs again 10
				// seconds later; requestingInterstitial is not cleared here.
				Timer.schedule(requestInterstitialTask, REQUEST_RETRY_TIME);
				System.out.println("#####failed to load interstitial :'(");
			}
		};
		interstitialListener = new InterstitialListener() {
			
			@Override
			public void interstitialClicked() {
				System.out.println("#####interstitial clicked");
				//interstitial closed after clicking it, so request another one
				interstitialLoaded = false;
				// The guard stops a second request while one is still in flight.
				if(!requestingInterstitial) requestInterstitial();
			}
			
			@Override
			public void interstitialClosed() {
				System.out.println("#####interstitial closed");
				//interstitial closed without clicking it, so request another one
				interstitialLoaded = false;
				if(!requestingInterstitial) requestInterstitial();
			}
		};
		
		requestInterstitialTask = new Timer.Task(){

			@Override
			public void run() {
				requestInterstitial();
			}
			
		};

		//get the interstitial interval and store it
		if(interstitialInterface!= null){
			// Until this listener fires, the default interval stays in effect.
			interstitialInterface.getInterstitialInterval(new InterstitialIntervalListener() {
				
				@Override
				public void interstitialIntervalObtained(int interval) {
					interstitialInterval = interval;
				}
			});
		}
	}
	
	/**
	 * inits the interstitial service
	 */
	public void init(){
		if(interstitialInterface!= null){
			interstitialInterface.init();
		}
	}
	
	/**
	 * request an interstitial to the ad server
	 */
	public void requestInterstitial(){
		if(interstitialInterface!= null){
			if(!interstitialLoaded){//request a interstitial only if its not ready to be displayed
				// Cleared only when a load succeeds.
				requestingInterstitial = true;
				interstitialInterface.requestInterstitial(interstitialRequestListener);
			}
		}
	}
	
	/**
	 * attempt to show interstitial
	 */
	public void showInterstitial(){
		//showing interstitial if not null
		if(interstitialInterface!= null){
			if(interstitialLoaded){
				// Calls before the interval has passed are dropped; time resets only when an ad is
				// actually shown, so they don't restart the wait.
				if(time >= interstitialInterval){
					// interstitialLoaded stays true until the listener reports a close or click,
					// which then requests the next one.
					interstitialInterface.showInterstitial(interstitialListener);
					time = 0;
				}
			}
		}
	}
	
	/**
	 * updates the interstitial service
	 * @param delta
	 */
	public void update(float delta){
		time += delta;
	}
	
	public void showHouseInterstitial(){
		//showing interstitial if not null
		if(interstitialInterface!= null){
			interstitialInterface.showHouseInterstitial(game.hudStage);
		}
	}
	
	
	public void requestHouseInterstitial() {
		if(interstitialInterface!= null){
			interstitialInterface.requestHouseInterstitial(game.hudStage);
		}		
	}
	
	public boolean isHouseInterstitialLoaded() {
		if(interstitialInterface!= null){
			return interstitialInterface.isHouseInterstitialLoaded(game.hudStage);
		}
		// With no interface, no house interstitial can ever be ready.
		return false;
	}
	
	public void closeInterstitial(){
		if(interstitialInterface!= null){
			interstitialInterface.closeHouseInterstitial();
		}
	}
	
	public void cancelShowInterstitial(){
		if(interstitialInterface!= null){
			interstitialInterface.cancelShowHouseInterstitial();
		}
	}
}
