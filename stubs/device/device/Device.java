/*
 * Device stand-in: plays the phone the game runs on, as this machine has no Android device. It
 * starts the real AndroidLauncher under Robolectric, plays the GL thread (surface created and
 * changed, then a frame about 60 times a second of real time, as libGDX takes its frame time from
 * the clock), dispatches taps and keys to the game view, drives the activity lifecycle as the
 * system would, has a browser and a store for the links the game opens, and prints what the screen
 * holds and what left the app. A person runs it with a file of steps (see the README):
 *   mvn -q test -Dtest=Device -Dsteps=FILE
 * Tests drive the same public methods.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.Tracker;
import com.symenia.games.impossiblelaser.R;
import com.symenia.games.impossiblelaser.RightInTheMiddleGame;
import com.symenia.games.impossiblelaser.android.AndroidLauncher;
import com.symenia.games.impossiblelaser.screen.GameScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class Device {
	/** Screen size in pixels. */
	public int width = 720, height = 1280;
	public ActivityController<AndroidLauncher> controller;
	public AndroidLauncher activity;
	AndroidGraphics graphics;
	Thread glThread;
	volatile boolean glRunning;
	volatile Throwable glError;
	boolean inBackground;
	public ConfigServer server;
	NetworkInfo network;
	int soundsSeen = DeviceSoundPool.played.size(), hitsSeen = Tracker.hits.size();
	Map<String, String> prefsSeen = new HashMap<String, String>();

	public Device() {
		// a new device: no ad from another run is on screen
		InterstitialAd.showing = null;
		Chartboost.showing = null;
	}

	/** Runs the steps in the file named by -Dsteps, with the config server stand-in running. */
	@Test
	public void steps() throws Exception {
		ShadowLog.stream = System.out;
		List<String> lines = Files.readAllLines(Paths.get(System.getProperty("steps")));
		startServer();
		try {
			for(String line : lines) {
				line = line.trim();
				if(!line.isEmpty() && !line.startsWith("#")) {
					System.out.println("> " + line);
					step(line.split("\\s+"));
				}
			}
		} finally {
			quit();
			stopServer();
		}
	}

	public void step(String[] words) {
		switch(words[0]) {
		case "screen":
			String[] size = words[1].split("x");
			width = Integer.parseInt(size[0]);
			height = Integer.parseInt(size[1]);
			break;
		case "start": start(); break;
		case "wait": run(Float.parseFloat(words[1])); break;
		case "tap":
			if(words.length == 3 && words[1].matches("[0-9.]+")) {
				tap(Float.parseFloat(words[1]), Float.parseFloat(words[2]));
			} else {
				tap(String.join(" ", Arrays.copyOfRange(words, 1, words.length)));
			}
			break;
		case "key": key(KeyEvent.keyCodeFromString("KEYCODE_" + words[1])); break;
		case "back": back(); break;
		case "background": background(); break;
		case "foreground": foreground(); break;
		case "quit": quit(); break;
		case "restart": quit(); start(); break;
		case "print": print(); break;
		case "ad": ad(words[1].equals("click")); break;
		case "network": network(words[1].equals("on")); break;
		default: throw new IllegalArgumentException("unknown step: " + String.join(" ", words));
		}
	}

	public void startServer() throws Exception {
		server = new ConfigServer(RuntimeEnvironment.getApplication().getString(R.string.master_file), new File("stubs/server"));
	}

	public void stopServer() {
		if(server != null) {
			server.stop();
			server = null;
		}
	}

	/** Launches the app, as tapping its icon does, and starts the GL thread. */
	public void start() {
		Application app = RuntimeEnvironment.getApplication();
		RuntimeEnvironment.setQualifiers("w" + width / 2 + "dp-h" + height / 2 + "dp-xhdpi");
		// a browser and a store, so the links the game opens resolve
		for(String scheme : new String[] {"market", "http", "https"}) {
			ComponentName viewer = new ComponentName("device.apps", "device.apps." + scheme);
			IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			filter.addDataScheme(scheme);
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
		}
		controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
		activity = controller.get();
		inBackground = false;
		graphics = (AndroidGraphics)activity.getGraphics();
		glError = null;
		glRunning = true;
		glThread = new Thread(this::glLoop, "GLThread");
		glThread.start();
		run(0.1f);
	}

	void glLoop() {
		// Every GL call except glGetString does nothing and answers 0, false or null, unlike a
		// real driver, which draws and returns real names and states. glGetString answers "OpenGL
		// ES 2.0" for GL_VERSION and one fixed text for any other name.
		GL10 gl = (GL10)Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (proxy, method, args) -> {
			if(method.getName().equals("glGetString")) {
				return (Integer)args[0] == GL10.GL_VERSION ? "OpenGL ES 2.0" : "device stand-in";
			}
			return method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null;
		});
		try {
			// The EGL config passed here is null, whereas GLSurfaceView passes the config it chose
			// to the renderer.
			graphics.onSurfaceCreated(gl, null);
			graphics.onSurfaceChanged(gl, width, height);
			long next = System.nanoTime();
			while(glRunning) {
				graphics.onDrawFrame(gl);
				// Frames are paced by sleeping toward steps of 16,666,667 ns, which is 1/60 s,
				// rather than by a buffer swap waiting on a display. A frame that ends past its
				// slot resets the schedule to now, so no burst of catch-up frames follows.
				next += 16_666_667L;
				long sleep = next - System.nanoTime();
				if(sleep > 0) {
					Thread.sleep(sleep / 1_000_000, (int)(sleep % 1_000_000));
				} else {
					next = System.nanoTime();
				}
			}
		} catch(Throwable t) {
			t.printStackTrace();
			glError = t;
		}
	}

	/** Lets seconds of real time pass: frames are drawn and the main thread's messages run. */
	public void run(float seconds) {
		long end = System.nanoTime() + (long)(seconds * 1e9);
		do {
			if(glError != null) {
				throw new AssertionError("the game failed on the GL thread", glError);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if(activity != null && activity.isFinishing()) {
				System.out.println("the app finished");
				quit();
			}
			try {
				Thread.sleep(10);
			} catch(InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while(System.nanoTime() < end);
	}

	/** A finger down and up at x, y in screen pixels (y down from the top). */
	public void tap(float x, float y) {
		View view = graphics.getView();
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		run(0.05f);
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
		run(0.1f);
	}

	/** Taps the middle of the shown HUD actor whose text or style is name. */
	public void tap(String name) {
		float[] at = onGl(() -> {
			Actor actor = find(game().hudStage.getRoot(), name);
			if(actor == null) {
				throw new IllegalArgumentException("nothing on screen is called " + name);
			}
			Vector2 point = game().hudStage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
			return new float[] {point.x, point.y};
		});
		tap(at[0], at[1]);
	}

	Actor find(Group group, String name) {
		for(Actor actor : group.getChildren()) {
			if(actor.isVisible() && (name.equals(text(actor)) || name.equals(styleName(actor)))) {
				return actor;
			}
			if(actor instanceof Group && !(actor instanceof Button) && actor.isVisible()) {
				Actor found = find((Group)actor, name);
				if(found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A hardware key press, e.g. KeyEvent.KEYCODE_BACK; the game view gets it first. */
	public void key(int keyCode) {
		View view = graphics.getView();
		boolean handled = view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		if(!handled && keyCode == KeyEvent.KEYCODE_BACK) {
			activity.onBackPressed();
		}
		run(0.1f);
	}

	/** The activity's own back press. */
	public void back() {
		activity.onBackPressed();
		run(0.1f);
	}

	/** Another app comes in front: pause and stop. */
	public void background() {
		controller.pause().stop();
		inBackground = true;
		run(0.1f);
	}

	/** Back to the app: restart, start and resume. */
	public void foreground() {
		controller.restart().resume();
		inBackground = false;
		run(0.1f);
	}

	/** The app is closed for good: finish, pause, stop and destroy; saved preferences stay. */
	public void quit() {
		if(activity == null) {
			return;
		}
		AndroidLauncher closing = activity;
		activity = null;
		closing.finish();
		if(!inBackground) {
			controller.pause().stop();
		}
		controller.destroy();
		glRunning = false;
		try {
			glThread.join();
		} catch(InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** The person closes (or clicks) the interstitial ad on screen. */
	public void ad(boolean click) {
		if(InterstitialAd.showing != null) {
			if(click) {
				InterstitialAd.showing.click();
			} else {
				InterstitialAd.showing.close();
			}
		} else if(Chartboost.showing != null) {
			if(click) {
				Chartboost.click();
			} else {
				Chartboost.close();
			}
		} else {
			System.out.println("no interstitial ad on screen");
		}
		run(0.1f);
	}

	/** Turns the network off (no connection, config server unreachable) or back on. */
	public void network(boolean on) {
		ConnectivityManager connectivity = (ConnectivityManager)RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		if(!on && network == null) {
			network = connectivity.getActiveNetworkInfo();
			shadowOf(connectivity).setActiveNetworkInfo(null);
			stopServer();
		} else if(on && network != null) {
			shadowOf(connectivity).setActiveNetworkInfo(network);
			network = null;
			try {
				startServer();
			} catch(Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	public RightInTheMiddleGame game() {
		return (RightInTheMiddleGame)activity.getApplicationListener();
	}

	/** Runs call on the GL thread between frames, where the game's objects may be read. */
	public <T> T onGl(Callable<T> call) {
		if(inBackground) {
			try {
				return call.call();
			} catch(Exception e) {
				throw new RuntimeException(e);
			}
		}
		FutureTask<T> task = new FutureTask<T>(call);
		Gdx.app.postRunnable(task);
		while(!task.isDone()) {
			run(0.01f);
		}
		try {
			return task.get();
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Prints the screen and what left the app since the last print, and returns the text. */
	public String print() {
		String text = screen() + describeLeftTheApp();
		System.out.println(text);
		return text;
	}

	/** Lets time pass until the screen shows text, for ten seconds at most; returns the screen. */
	public String waitFor(String text) {
		for(long end = System.nanoTime() + 10_000_000_000L; System.nanoTime() < end; run(0.05f)) {
			String screen = screen();
			if(screen.contains(text)) {
				return screen;
			}
		}
		throw new AssertionError("never shown: " + text + "\n" + screen());
	}

	/** What the screen holds: the game's screen and HUD actors, the pieces and the ads shown. */
	public String screen() {
		return onGl(this::describeScreen) + describeAds();
	}

	String describeScreen() throws Exception {
		RightInTheMiddleGame game = game();
		StringBuilder out = new StringBuilder("screen: ");
		out.append(game.getScreen() == null ? "none" : game.getScreen().getClass().getSimpleName());
		if(game.getScreen() instanceof GameScreen) {
			int state = (Integer)field(game.gameScreen, "state");
			for(Field constant : GameScreen.class.getDeclaredFields()) {
				if(constant.getName().startsWith("STATE_") && (Integer)field(null, constant) == state) {
					out.append(" ").append(constant.getName().substring(6).toLowerCase());
				}
			}
		}
		out.append("\n");
		describeActors(game.hudStage.getRoot(), out);
		if(game.getScreen() instanceof GameScreen) {
			for(Object piece : (List<?>)field(game.gameScreen, "pieces")) {
				out.append(String.format("  piece type %s state %s rect %s%n", field(piece, "type"), field(piece, "state"), field(piece, "rect")));
			}
		}
		return out.toString();
	}

	void describeActors(Group group, StringBuilder out) {
		for(Actor actor : group.getChildren()) {
			if(!actor.isVisible()) {
				continue;
			}
			boolean own = !actor.getClass().getName().startsWith("com.badlogic");
			if(own || actor instanceof Button || actor instanceof Label || actor instanceof Image) {
				Vector2 corner = actor.localToStageCoordinates(new Vector2());
				Vector2 middle = actor.getStage().stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
				String text = text(actor);
				String style = styleName(actor);
				out.append(String.format("  %s%s%s bounds %.0f,%.0f %.0fx%.0f tap %.0f %.0f%n", actor.getClass().getSimpleName(),
						text == null ? "" : " \"" + text + "\"", style == null ? "" : " style " + style,
						corner.x, corner.y, actor.getWidth() * actor.getScaleX(), actor.getHeight() * actor.getScaleY(), middle.x, middle.y));
			}
			if(actor instanceof Group && !(actor instanceof Button)) {
				describeActors((Group)actor, out);
			}
		}
	}

	String text(Actor actor) {
		if(actor instanceof TextButton) {
			return ((TextButton)actor).getText().toString();
		} else if(actor instanceof ImageTextButton) {
			return ((ImageTextButton)actor).getText().toString();
		} else if(actor instanceof Label) {
			return ((Label)actor).getText().toString();
		}
		return null;
	}

	String styleName(Actor actor) {
		Skin skin = game().assetManager == null ? null : game().assetManager.textureSkin;
		Object style = actor instanceof Button ? ((Button)actor).getStyle() : actor instanceof Label ? ((Label)actor).getStyle()
				: actor instanceof Image ? ((Image)actor).getDrawable() : null;
		return skin == null || style == null ? null : skin.find(style);
	}

	String describeAds() {
		StringBuilder out = new StringBuilder();
		AdView banner = findView(activity.getWindow().getDecorView(), AdView.class);
		out.append("banner: ").append(banner == null ? "none" : banner.getHeight() == 0 ? "not loaded"
				: banner.getVisibility() == View.VISIBLE ? "shown " + banner.getWidth() + "x" + banner.getHeight() : "hidden").append("\n");
		if(InterstitialAd.showing != null) {
			out.append("interstitial: admob ad on screen\n");
		}
		if(Chartboost.showing != null) {
			out.append("interstitial: chartboost ad on screen\n");
		}
		return out.toString();
	}

	<T extends View> T findView(View view, Class<T> type) {
		if(type.isInstance(view)) {
			return type.cast(view);
		}
		if(view instanceof ViewGroup) {
			for(int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
				T found = findView(((ViewGroup)view).getChildAt(i), type);
				if(found != null) {
					return found;
				}
			}
		}
		return null;
	}

	String describeLeftTheApp() {
		StringBuilder out = new StringBuilder();
		Map<Integer, String> soundNames = new HashMap<Integer, String>();
		if(game().assetManager != null) {
			for(Field field : game().assetManager.getClass().getFields()) {
				try {
					if(field.getType() == Sound.class && field.get(game().assetManager) != null) {
						soundNames.put((Integer)field(field.get(game().assetManager), "soundId"), field.getName());
					}
				} catch(Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
		synchronized(DeviceSoundPool.played) {
			for(; soundsSeen < DeviceSoundPool.played.size(); soundsSeen++) {
				out.append("sound: ").append(soundNames.get(DeviceSoundPool.played.get(soundsSeen))).append("\n");
			}
		}
		Intent intent;
		while((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			out.append("intent: ").append(describe(intent)).append("\n");
		}
		synchronized(Tracker.hits) {
			for(; hitsSeen < Tracker.hits.size(); hitsSeen++) {
				out.append("analytics: ").append(Tracker.hits.get(hitsSeen)).append("\n");
			}
		}
		File[] prefsFiles = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs").listFiles();
		for(File file : prefsFiles == null ? new File[0] : prefsFiles) {
			String name = file.getName().replaceAll("\\.xml$", "");
			String content = new TreeMap<String, Object>(RuntimeEnvironment.getApplication().getSharedPreferences(name, 0).getAll()).toString().replaceAll("\\s+", " ");
			if(!content.equals(prefsSeen.put(name, content))) {
				out.append("saved ").append(name).append(": ").append(content).append("\n");
			}
		}
		return out.toString();
	}

	static String describe(Intent intent) {
		StringBuilder out = new StringBuilder(String.valueOf(intent.getAction()));
		if(intent.getData() != null) {
			out.append(" ").append(intent.getData());
		}
		if(intent.getType() != null) {
			out.append(" type ").append(intent.getType());
		}
		Bundle extras = intent.getExtras();
		if(extras != null) {
			for(String key : new TreeSet<String>(extras.keySet())) {
				Object value = extras.get(key);
				out.append(" ").append(key).append("=").append(value instanceof Intent ? "{" + describe((Intent)value) + "}" : value);
			}
		}
		return out.toString();
	}

	public static Object field(Object object, String name) throws Exception {
		Class<?> type = object.getClass();
		while(true) {
			try {
				return field(object, type.getDeclaredField(name));
			} catch(NoSuchFieldException e) {
				type = type.getSuperclass();
				if(type == null) {
					throw e;
				}
			}
		}
	}

	static Object field(Object object, Field field) throws Exception {
		field.setAccessible(true);
		return field.get(object);
	}
}
