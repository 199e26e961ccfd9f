/*
 * Runs the whole app on Device and checks the ad features end to end through its printed screen,
 * intents, logs and private fields. The checks cover banner visibility per game state, offline
 * retries, interstitial timing and back presses, the house window's rotation and cancellation,
 * master file caching, and lifecycle calls reaching the providers. Tests that call startServer
 * fetch the master and house files from the local server. quit ends the app and that server after
 * every test.
 */
package com.symenia.ad;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import device.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The ad, house ad, master file, analytics and lifecycle jobs, run from the start on the device
 * stand-in with the config server stand-in where they need it.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	static final String PACKAGE = "com.symenia.games.impossiblelaser";
	Device device = new Device();

	@After
	public void quit() {
		device.quit();
		device.stopServer();
	}

	String launch() {
		device.start();
		return device.waitFor("title_screen");
	}

	/** Waits for the house window to slide in. */
	void houseWindow() {
		device.waitFor("HouseInterstitialWindow");
		// One more second lets the slide-in finish, so taps and bounds checks use the window's
		// resting position.
		device.run(1);
	}

	/**
	 * Reads a private field of the game-side interstitial manager by reflection, so tests can
	 * check its loaded state and interval without a getter.
	 */
	Object interstitials(String field) throws Exception {
		return Device.field(device.game().interstitialManager, field);
	}

	List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for(ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void theBannerIsHiddenWhilePlayingAndShownOnGameOverAndTheHouseBannerWorksWhenCalled() throws Exception {
		device.startServer();
		launch();
		houseWindow();
		// Back closes the house window first; the banner stays hidden on the title.
		device.key(KeyEvent.KEYCODE_BACK);
		device.run(1);
		assertThat(device.screen(), containsString("banner: hidden"));
		device.tap("Play");
		assertThat(device.screen(), containsString("banner: hidden"));
		// At the start of level 1 no piece covers the laser at 640, so this tap is a miss. The
		// miss ends the game, and game over shows the banner.
		device.tap(360, 640);
		assertThat(device.screen(), containsString("banner: shown 720x100"));
		BannerManager bannerManager = (BannerManager)Device.field(device.activity, "bannerManager");
		device.onGl(() -> {
			device.game().bannerManager.requestHouseAd();
			device.game().bannerManager.showHouseAd();
			return null;
		});
		// Bounds 40,0 640x100 put the house banner at the bottom, centred on the 720-wide screen.
		// The tap point 360,1230 is its centre in y-down screen coordinates: 1280 - 0 - 100/2 =
		// 1230.
		assertThat(device.waitFor("Image bounds 40,0 640x100"), containsString("tap 360 1230"));
		device.tap(360, 1230);
		assertThat(device.print(), containsString("intent: android.intent.action.VIEW market://details?id=com.example.house4"));
		device.onGl(() -> {
			bannerManager.hideHouseAd(device.game().hudStage);
			return null;
		});
		assertThat(device.screen(), not(containsString("640x100")));
	}

	@Test
	public void adsThatFailOfflineAreRetriedEveryTenSeconds() throws Exception {
		device.network(false);
		assertThat(launch(), containsString("banner: not loaded"));
		assertEquals(false, interstitials("interstitialLoaded"));
		device.network(true);
		// After the network comes back, 10.5 seconds covers one ten-second retry with half a
		// second to spare, for both the banner and the interstitial.
		device.run(10.5f);
		assertThat(device.screen(), containsString("banner: hidden"));
		assertEquals(true, interstitials("interstitialLoaded"));
	}

	@Test
	public void interstitialsShowOnGameOverOnceTheIntervalHasPassedAndAreRequestedAgain() throws Exception {
		// a master file cached at an earlier launch: chartboost first, two seconds apart
		RuntimeEnvironment.getApplication().getSharedPreferences(PACKAGE + ".banner_interstitial_master_file", 0).edit().putString("MASTER_FILE",
				"{banner:[],interstitial:[{app:" + PACKAGE + ",interstitialInterval:2,providers:["
				+ "{provider:admob,priority:2,probability:1},{provider:chartboost,priority:1,probability:1}]}]}").commit();
		launch();
		device.tap("Play");
		device.tap(360, 640);
		assertThat(device.screen(), containsString("interstitial: chartboost ad on screen"));
		// the activity's back press reaches Chartboost first, which closes its ad; another is asked for
		ShadowLog.clear();
		// The ad takes the back press, so the activity has to survive it.
		device.back();
		assertNotNull(device.activity);
		assertThat(device.screen(), not(containsString("interstitial:")));
		assertThat(logs("Chartboost"), hasItem("interstitial cached at Default"));
		device.tap("Try again");
		device.tap(360, 640);
		// Less than the 2-second interval has passed since the last show, so this game over shows
		// no interstitial.
		assertThat(device.screen(), not(containsString("interstitial:")));
		// Two more seconds reach the interval, so the next game over shows one again.
		device.run(2);
		device.tap("Try again");
		device.tap(360, 640);
		assertThat(device.screen(), containsString("interstitial: chartboost ad on screen"));
		ShadowLog.clear();
		device.ad(true);
		assertThat(logs("Chartboost"), hasItem("interstitial cached at Default"));
	}

	@Test
	public void theHouseWindowShowsOnTheFirstTitleScreenAndRotatesAcrossLaunches() throws Exception {
		device.startServer();
		launch();
		houseWindow();
		// Bounds use stage coordinates with y up, and taps use y down. The close button's centre
		// is x 562 + 64/2 = 594 and y 1280 - 942 - 64/2 = 306.
		assertThat(device.screen(), containsString("Button bounds 562,942 64x64 tap 594 306"));
		device.tap(594, 306);
		device.run(1);
		assertThat(device.print(), not(containsString("HouseInterstitialWindow")));
		// Restarting the app moves on to the next house ad in the rotation.
		device.step(new String[] {"restart"});
		houseWindow();
		device.tap(360, 640);
		device.run(1);
		// the inactive second ad is dropped, so the next one is the third
		String screen = device.print();
		assertThat(screen, not(containsString("HouseInterstitialWindow")));
		assertThat(screen, containsString("intent: android.intent.action.VIEW market://details?id=com.example.house3"));
		assertThat(screen, containsString("house_interstitial_params: {CURR_INDEX=2}"));
		device.step(new String[] {"restart"});
		houseWindow();
		// Back closes the window without opening the store, yet the saved index still changes, to
		// 1.
		device.key(KeyEvent.KEYCODE_BACK);
		device.run(1);
		screen = device.print();
		assertThat(screen, not(containsString("HouseInterstitialWindow")));
		assertThat(screen, containsString("house_interstitial_params: {CURR_INDEX=1}"));
		assertNotNull(device.activity);
	}

	@Test
	public void playCancelsAHouseWindowStillDownloading() throws Exception {
		device.startServer();
		device.start();
		device.run(1);
		// A 3-second server delay keeps the house image downloading while Play is tapped. Four
		// seconds later the image has been requested, but no window appears.
		device.server.delay = 3000;
		device.waitFor("title_screen");
		device.tap("Play");
		device.run(4);
		assertTrue(device.server.requests.contains("/house/interstitial1_hd.png"));
		assertThat(device.screen(), not(containsString("HouseInterstitialWindow")));
	}

	@Test
	public void smallScreensGetTheLowResolutionHouseAd() throws Exception {
		// A 480x800 screen fetches the _ld image rather than the _hd one.
		device.width = 480;
		device.height = 800;
		device.startServer();
		launch();
		houseWindow();
		assertTrue(device.server.requests.contains("/house/interstitial1_ld.png"));
	}

	@Test
	public void theMasterFilesAreFetchedCachedAndServeTheNextLaunch() throws Exception {
		device.startServer();
		launch();
		String screen = device.print();
		assertThat(screen, containsString("banner_interstitial_master_file: {HOUSE_FILE={ \"banner\": [ { \"app\": \"" + PACKAGE));
		assertThat(screen, containsString("MASTER_FILE={ \"banner\""));
		assertEquals(20, interstitials("interstitialInterval"));
		device.quit();
		device.network(false);
		// Relaunching offline has to read the interval 20 from the file cached during the first
		// launch.
		launch();
		assertEquals(20, interstitials("interstitialInterval"));
	}

	@Test
	public void theActivityLifecycleReachesTheAdProviders() {
		launch();
		ShadowLog.clear();
		device.background();
		device.foreground();
		device.quit();
		// Background gives pause then stop, foreground gives start then resume, and quit gives
		// pause, stop and destroy. The banner log below has no start or stop lines.
		assertEquals(Arrays.asList("onPause", "onStop", "onStart", "onResume", "onPause", "onStop", "onDestroy"), logs("Chartboost"));
		assertEquals(Arrays.asList("banner paused", "banner resumed", "banner paused", "banner destroyed"), logs("Ads"));
	}
}
