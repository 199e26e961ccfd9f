/*
 * Checks the ad managers' selection rules with fake providers that answer their listeners at once
 * and record every call, in order, in the shared calls list; each test then compares that list
 * with the exact order it expects. The manager tests replace adProviderManagers with the fakes and
 * re-sort them with the manager's own comparator. The master file test seeds the SharedPreferences
 * cache, then runs a fetch that fails, one that gets a broken file and one that gets a good file.
 * The last test drives the game-side InterstitialManager's interval timer through a fake platform.
 */
package com.symenia.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Stage;

import device.ConfigServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The rules the ad jobs rest on: provider order, fallback and failure, the interstitial interval,
 * and the master file cache.
 */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
	static final String PACKAGE = "com.symenia.games.impossiblelaser";
	/**
	 * Two interstitial entries, so the lookup has to pick the one whose app matches PACKAGE; its
	 * interval 7 is what the listeners expect, while the other entry's 9 must never reach them.
	 * The good file later turns ':7' into ':8'.
	 */
	static final String MASTER_FILE = "{banner:[],interstitial:[{app:other,interstitialInterval:9,providers:[]},"
			+ "{app:" + PACKAGE + ",interstitialInterval:7,providers:[{provider:admob,priority:1,probability:1}]}]}";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * JUnit builds a new test instance for each test, so every test starts with its own activity
	 * and an empty calls list.
	 */
	Activity activity = Robolectric.buildActivity(Activity.class).get();
	List<String> calls = new ArrayList<String>();

	/**
	 * A fake banner network that logs its providerName when asked to show and answers
	 * synchronously, so the manager's whole fallback chain runs inside one showBanner call and the
	 * order in calls is deterministic.
	 */
	BannerProviderManager banner(String name, int priority, float probability, boolean loads) {
		BannerProviderManager provider = new BannerProviderManager() {
			public void showBanner(BannerListener listener) {
				calls.add(providerName);
				if(loads) {
					listener.bannerLoaded(1, 1);
				} else {
					listener.bannerFailedToLoad();
				}
			}

			public void setBannerVisible(boolean visible) {}
		};
		provider.providerName = name;
		provider.priority = priority;
		provider.probability = probability;
		return provider;
	}

	/**
	 * Like banner, but probability keeps its default of 0 unless a test sets it. Shows and back
	 * presses are logged with a prefix so they can be told apart from requests.
	 */
	InterstitialProviderManager interstitial(String name, int priority, boolean loads, boolean takesBack) {
		InterstitialProviderManager provider = new InterstitialProviderManager() {
			public void requestInterstitial(InterstitialRequestListener listener) {
				calls.add(providerName);
				if(loads) {
					listener.interstitialLoaded();
				} else {
					listener.error();
				}
			}

			public void showInterstitial(InterstitialListener listener) {
				calls.add("show " + providerName);
			}

			public boolean onBackPressed() {
				calls.add("back " + providerName);
				return takesBack;
			}
		};
		provider.providerName = name;
		provider.priority = priority;
		return provider;
	}

	BannerListener bannerListener() {
		return new BannerListener() {
			public void bannerLoaded(int width, int height) {
				calls.add("loaded");
			}

			public void bannerFailedToLoad() {
				calls.add("failed");
			}
		};
	}

	InterstitialRequestListener requestListener() {
		return new InterstitialRequestListener() {
			public void interstitialLoaded() {
				calls.add("loaded");
			}

			public void error() {
				calls.add("error");
			}
		};
	}

	/**
	 * Mode 0 is MODE_PRIVATE. The test uses this file as the master file cache: it seeds the file
	 * before the manager runs and reads it afterwards.
	 */
	SharedPreferences cache() {
		return activity.getSharedPreferences(PACKAGE + ".banner_interstitial_master_file", 0);
	}

	/** Waits until the master file manager's fetches have ended. */
	void fetched() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in the order they were queued, so when this
		// countDown runs, every task queued before it has ended. That covers the fetches only if
		// they were queued on this executor.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await();
	}

	@Test
	public void bannersSkipDisabledProvidersAndFallBackInPriorityOrderUntilOneLoads() {
		BannerManager manager = new BannerManager(activity, new MasterFileManager(activity));
		manager.adProviderManagers.clear();
		// Priorities 3, 1, 0 and 2. After the sort, 'off' at 0 is never asked; first and second
		// fail and third loads. The listener therefore hears loaded once, after three requests.
		manager.adProviderManagers.addAll(banner("third", 3, 1, true), banner("first", 1, 1, false), banner("off", 0, 1, true), banner("second", 2, 1, false));
		manager.adProviderManagers.sort(manager.bannerProviderManagerComparator);
		manager.showBanner(bannerListener());
		assertEquals(Arrays.asList("first", "second", "third", "loaded"), calls);
	}

	@Test
	public void bannersFailOnceAfterTheLastProviderFailsAndNotAtAllWhenAllAreDisabled() {
		BannerManager manager = new BannerManager(activity, new MasterFileManager(activity));
		manager.adProviderManagers.clear();
		// With no providers at all, the listener still gets one failure.
		manager.showBanner(bannerListener());
		manager.adProviderManagers.addAll(banner("first", 1, 1, false), banner("second", 2, 1, false));
		// Left unsorted, but the list is already in priority order. Both providers fail, and
		// failed must come only after the last one.
		manager.showBanner(bannerListener());
		manager.adProviderManagers.clear();
		manager.adProviderManagers.addAll(banner("off", 0, 1, true), banner("off too", -1, 1, true));
		manager.adProviderManagers.sort(manager.bannerProviderManagerComparator);
		// Both providers are disabled (0 and -1), so no provider is called and the listener hears
		// nothing. The final 'failed' in the expected list comes from the second showBanner.
		manager.showBanner(bannerListener());
		assertEquals(Arrays.asList("failed", "first", "second", "failed"), calls);
	}

	@Test
	public void tiedPrioritiesAreDrawnByProbability() {
		// Fixes the seed of MathUtils.random so the 1000 sorts give the same count on every run.
		MathUtils.random.setSeed(1);
		InterstitialManager manager = new InterstitialManager(activity, new MasterFileManager(activity));
		manager.adProviderManagers.clear();
		manager.adProviderManagers.addAll(interstitial("one", 1, true, false), interstitial("three", 1, true, false), interstitial("last", 2, true, false));
		// Weights 3 and 1 within priority 1: 'three' should lead in 3/(3+1) = 75% of sorts. That
		// is about 750 of 1000, with 60 allowed either way.
		manager.adProviderManagers.get(1).probability = 3;
		manager.adProviderManagers.get(0).probability = 1;
		int threeFirst = 0;
		for(int i = 0; i < 1000; i++) {
			manager.adProviderManagers.sort(manager.interstitialProviderManagerComparator);
			// The draw happens only within a priority, so the priority-2 provider has to stay last
			// after every sort.
			assertEquals("last", manager.adProviderManagers.get(2).providerName);
			if(manager.adProviderManagers.get(0).providerName.equals("three")) {
				threeFirst++;
			}
		}
		assertEquals(750, threeFirst, 60);
	}

	@Test
	public void interstitialsFallBackShowFromTheProviderThatLoadedAndErrOnceWhenAllFail() {
		InterstitialManager manager = new InterstitialManager(activity, new MasterFileManager(activity));
		manager.adProviderManagers.clear();
		// An empty list reports error once.
		manager.requestInterstitial(requestListener());
		manager.adProviderManagers.addAll(interstitial("off", 0, true, false), interstitial("first", 1, false, false), interstitial("second", 2, true, false));
		manager.requestInterstitial(requestListener());
		// The show goes to second, the provider whose request loaded, not to the first one in the
		// list. Null is fine here because the fakes ignore the listener.
		manager.showInterstitial(null);
		// Disables second, the provider that loaded. After the sort, the next request reaches only
		// first, which fails, so the listener hears error once.
		manager.adProviderManagers.get(2).priority = 0;
		manager.adProviderManagers.sort(manager.interstitialProviderManagerComparator);
		manager.requestInterstitial(requestListener());
		manager.adProviderManagers.get(2).priority = -1;
		manager.adProviderManagers.sort(manager.interstitialProviderManagerComparator);
		// The expected list ends with the previous request's error, so this request may call no
		// provider and may not report anything.
		manager.requestInterstitial(requestListener());
		assertEquals(Arrays.asList("error", "first", "second", "loaded", "show second", "first", "error"), calls);
	}

	@Test
	public void theFirstProviderThatTakesTheBackPressEndsIt() {
		InterstitialManager manager = new InterstitialManager(activity, new MasterFileManager(activity));
		manager.adProviderManagers.clear();
		manager.adProviderManagers.addAll(interstitial("a", 1, true, false), interstitial("b", 2, true, true), interstitial("c", 3, true, true));
		// Providers are asked in list order until one returns true: a declines, b takes the press,
		// and c is never asked.
		assertTrue(manager.onBackPressed());
		manager.adProviderManagers.removeIndex(1);
		manager.adProviderManagers.removeIndex(1);
		// Only a is left, and it declines, so the manager reports the press as not consumed.
		assertFalse(manager.onBackPressed());
		assertEquals(Arrays.asList("back a", "back b", "back a"), calls);
	}

	@Test
	public void theCachedMasterFileServesWhenTheFetchFailsOrIsBad() throws Exception {
		cache().edit().putString("MASTER_FILE", MASTER_FILE).commit();
		MasterFileManager manager = new MasterFileManager(activity);
		List<Integer> intervals = new ArrayList<Integer>();
		// The listeners are registered before any fetch, so anything the manager delivers, from
		// the cache or from a fetch, lands in intervals or calls.
		manager.getInterstitialInterval(intervals::add);
		manager.getBannerMasterFileListener(masterFile -> calls.add("banner " + masterFile.interstitial.get(1).interstitialInterval));
		manager.getInterstitialMasterFileListener(masterFile -> calls.add("interstitial " + masterFile.interstitial.get(1).interstitialInterval));
		// no server: the fetch fails
		manager.obtainMasterFile();
		fetched();
		// a bad file
		Files.write(folder.newFile("master_file.json").toPath(), "{banner:[".getBytes());
		// The server is given the master_file resource and the temporary folder, whose
		// master_file.json the next fetches read.
		ConfigServer server = new ConfigServer(activity.getString(com.symenia.games.impossiblelaser.R.string.master_file), folder.getRoot());
		try {
			manager.obtainMasterFile();
			fetched();
			// A file that fails to parse leaves the cached text exactly as it was seeded.
			assertEquals(MASTER_FILE, cache().getString("MASTER_FILE", null));
			// a good one
			Files.write(new File(folder.getRoot(), "master_file.json").toPath(), MASTER_FILE.replace(":7", ":8").getBytes());
			manager.obtainMasterFile();
			fetched();
		} finally {
			// Stopped in finally, so a failed assertion doesn't leave the server running into
			// later tests.
			server.stop();
		}
		// The cache holds the good file in quoted form, not the unquoted text that was served, so
		// the check looks for the quoted key.
		assertTrue(cache().getString("MASTER_FILE", null).contains("\"interstitialInterval\": 8"));
		// Across the failed and the bad fetch together, each listener gets the cached interval 7
		// exactly once; the good fetch then delivers 8 once.
		assertEquals(Arrays.asList(7, 8), intervals);
		assertEquals(Arrays.asList("banner 7", "interstitial 7", "banner 8", "interstitial 8"), calls);
	}

	@Test
	public void theGameShowsAnInterstitialOnlyWhenLoadedAndTheIntervalHasPassed() {
		List<InterstitialListener> shown = new ArrayList<InterstitialListener>();
		InterstitialInterface platform = new InterstitialInterface() {
			public void init() {}
			public void getInterstitialInterval(InterstitialIntervalListener listener) {
				listener.interstitialIntervalObtained(20);
			}
			public boolean isHouseInterstitialLoaded(Stage hud) {
				return false;
			}
			public void requestHouseInterstitial(Stage hud) {}
			public void closeHouseInterstitial() {}
			public void cancelShowHouseInterstitial() {}
			public void showHouseInterstitial(Stage hud) {}
			public void requestInterstitial(InterstitialRequestListener listener) {
				calls.add("request");
				listener.interstitialLoaded();
			}
			public void showInterstitial(InterstitialListener listener) {
				shown.add(listener);
			}
		};
		// the retry timer only needs an application to post to
		Gdx.app = (Application)Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[] {Application.class}, (proxy, method, args) -> null);
		com.symenia.games.impossiblelaser.ad.InterstitialManager manager = new com.symenia.games.impossiblelaser.ad.InterstitialManager(platform, null);
		// 30 seconds pass before anything is loaded. The show that follows must still do nothing,
		// because an ad also has to be loaded.
		manager.update(30);
		manager.showInterstitial();
		assertEquals(0, shown.size());
		manager.requestInterstitial();
		manager.showInterstitial();
		// The fake loads again at once, but the interval restarted at the show just before, so
		// this show is skipped.
		manager.showInterstitial();
		assertEquals(1, shown.size());
		manager.update(19);
		manager.showInterstitial();
		assertEquals(1, shown.size());
		// 19 seconds and then 1: the show is refused at 19 and allowed at exactly 20, so the
		// interval counts from the last show and is reached at equality.
		manager.update(1);
		manager.showInterstitial();
		assertEquals(2, shown.size());
		shown.get(1).interstitialClosed();
		shown.get(0).interstitialClicked();
		// Three requests in all: the explicit one, plus two the manager makes itself across the
		// two shows and the closed and clicked callbacks.
		assertEquals(Arrays.asList("request", "request", "request"), calls);
	}
}
