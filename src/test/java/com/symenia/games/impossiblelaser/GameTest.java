/*
 * Plays the game end to end on Device, driving it with taps, keys and time steps, and checks the
 * printed screen, which also lists the pieces, sounds, intents, saved preferences and analytics
 * hits. save writes the level progress before launch, so a test can start on a later level. pieces
 * and hitPiece read the live pieces by reflection on the GL thread to time a hit. Taps use a
 * 720x1280 screen, with the laser across y = 640.
 */
package com.symenia.games.impossiblelaser;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.badlogic.gdx.math.Rectangle;

import com.symenia.games.impossiblelaser.go.piece.PieceGO;

import device.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's jobs, run from the start on the device stand-in, checked on the printed screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * Key of the levelStatus JSON inside the preferences file named after the package.
	 */
	static final String SAVE_DATA = "com.symenia.games.impossiblelaser.savedata";
	Device device = new Device();

	@After
	public void quit() {
		device.quit();
	}

	String launch() {
		device.start();
		return device.waitFor("title_screen");
	}

	void save(String saveData) {
		RuntimeEnvironment.getApplication().getSharedPreferences("com.symenia.games.impossiblelaser", 0).edit().putString(SAVE_DATA, saveData).commit();
	}

	/** The moving pieces' rects, in the game's order. */
	List<Rectangle> pieces() {
		// The pieces are read on the GL thread, and each rect is copied, so later frames don't
		// move the values returned.
		return device.onGl(() -> {
			List<Rectangle> rects = new ArrayList<Rectangle>();
			for(Object piece : (List<?>)Device.field(device.game().gameScreen, "pieces")) {
				// Only moving pieces (state 0) count; pieces in their destroy animation (state 1)
				// are left out.
				if((Integer)Device.field(piece, "state") == 0) {
					rects.add(new Rectangle((Rectangle)Device.field(piece, "rect")));
				}
			}
			return rects;
		});
	}

	/** Waits until a moving piece covers the laser across the middle, then taps. */
	void hitPiece() {
		for(int i = 0; i < 1000; i++) {
			for(Rectangle rect : pieces()) {
				// A piece covers the laser when it reaches 20 past 640 on both sides. For example,
				// y 600 with height 108 spans 600 to 708, which clears 620 and 660.
				if(rect.y < 640 - 20 && rect.y + rect.height > 640 + 20) {
					device.tap(360, 640);
					return;
				}
			}
		}
		throw new AssertionError("no piece reached the laser");
	}

	@Test
	public void launchShowsTheLogoThenTheTitleOnTheFirstActiveLevel() {
		device.start();
		device.run(2.5f);
		assertThat(device.screen(), containsString("screen: LoadAssetsScreen"));
		String screen = device.waitFor("title_screen") + device.print();
		assertThat(screen, containsString("Label \"Level 1\" style title"));
		assertThat(screen, containsString("TextButton \"Play\" style default"));
		assertThat(screen, containsString("banner: hidden"));
		// A fresh save has level 1 active (1) and every other level blocked (2); a completed level
		// is 0.
		assertThat(screen, containsString("{levelStatus:[1,2,2,2,2,2,2,2,2,2]}"));
		// level 1's blocks, read from the last cell up from the middle (640) in cells of 36: runs
		// of 3, 4 and 4 make pieces of those types, and the top one wraps from 1180 to the bottom
		assertThat(screen, containsString("  piece type 3 state 0 rect [324.0,748.0,72.0,108.0]\n"
				+ "  piece type 4 state 0 rect [324.0,-116.0,72.0,144.0]\n"
				+ "  piece type 4 state 0 rect [324.0,388.0,72.0,144.0]\n"));
	}

	@Test
	public void playMovesThePiecesAndAHitDestroysOne() {
		launch();
		device.tap("Play");
		float before = pieces().get(0).y;
		device.run(0.5f);
		// level 1 moves up at 30 per 240 of width: 90 a second at 720 wide
		assertEquals(45, pieces().get(0).y - before, 15);
		device.print();
		hitPiece();
		device.run(0.3f);
		String screen = device.print();
		assertThat(screen, containsString("screen: GameScreen playing"));
		// One of level 1's three pieces is destroyed, so two keep moving.
		assertThat(screen, containsString("Label \"1/3\""));
		assertThat(screen, containsString("sound: laserSound\nsound: block4DestroyedSound"));
		assertEquals(2, pieces().size());
	}

	@Test
	public void piecesFollowTheSequencesAndWrap() {
		save("{levelStatus:[0,0,0,0,1,2,2,2,2,2]}");
		launch();
		device.tap("Play");
		// level 5: down for 3 s, then up for 3 s, looping; its top piece starts at 712
		float start = pieces().get(0).y;
		device.run(1);
		// One second in, the piece is still in the down phase. After four seconds in all it is one
		// second into the up phase, so it rises over the next second.
		assertTrue(pieces().get(0).y < start);
		device.run(3);
		float up = pieces().get(0).y;
		device.run(1);
		assertTrue(pieces().get(0).y > up);
		// every piece stays inside the wrap range of 36 cells (1296) less the tallest piece (108)
		for(int i = 0; i < 20; i++) {
			for(Rectangle rect : pieces()) {
				assertTrue(rect.y >= -108 && rect.y < 1296 - 108);
			}
			device.run(0.2f);
		}
	}

	@Test
	public void theLastHitCompletesTheLevelAndNextPlaysTheNextOne() {
		launch();
		device.tap("Play");
		hitPiece();
		hitPiece();
		// Three hits destroy level 1's three pieces, which completes the level.
		hitPiece();
		String screen = device.waitFor("success") + device.print();
		assertThat(screen, containsString("ImageTextButton \"Next\" style success_button"));
		assertThat(screen, containsString("sound: levelCompleteSound"));
		// Level 1 becomes complete (0) and level 2 active (1).
		assertThat(screen, containsString("{levelStatus:[0,1,2,2,2,2,2,2,2,2]}"));
		// The analytics hit is printed as Measurement Protocol parameters: event action, event
		// category and tracking id.
		assertThat(screen, containsString("&ea=Level 1 Complete"));
		assertThat(screen, containsString("&ec=Levels"));
		assertThat(screen, containsString("&tid=UA-00000000-1"));
		device.tap("share");
		assertThat(device.print(), containsString("intent: android.intent.action.CHOOSER android.intent.extra.INTENT={android.intent.action.SEND type text/plain "
				+ "android.intent.extra.TEXT=I reached level 1! https://play.google.com/store/apps/details?id=com.symenia.games.impossiblelaser} "
				+ "android.intent.extra.TITLE=Share with"));
		device.tap("Next");
		screen = device.print();
		assertThat(screen, containsString("screen: GameScreen playing"));
		assertThat(screen, containsString("Label \"Level 2\""));
	}

	@Test
	public void nextAfterTheLastLevelPlaysLevelOne() {
		// Level 10, the last level, is active and all the others are complete.
		save("{levelStatus:[0,0,0,0,0,0,0,0,0,1]}");
		assertThat(launch(), containsString("Label \"Level 10\""));
		device.tap("Play");
		// every piece takes its destroy animation, as a hit does; a tap while they end is no miss
		device.onGl(() -> {
			for(Object piece : (List<?>)Device.field(device.game().gameScreen, "pieces")) {
				((PieceGO)piece).state = 1;
			}
			// touchDown is called directly, so the tap lands while every piece is still animating.
			return device.game().gameScreen.touchDown(360, 640, 0, 0);
		});
		device.waitFor("success");
		device.tap("Next");
		assertThat(device.print(), containsString("Label \"Level 1\""));
	}

	@Test
	public void aMissIsGameOverAndTryAgainOrBackFollow() {
		launch();
		device.tap("Play");
		// At the start of level 1 the pieces span 388 to 532 and 748 to 856, so nothing covers 620
		// to 660 and this tap misses.
		device.tap(360, 640);
		String screen = device.print();
		assertThat(screen, containsString("screen: GameScreen game_over"));
		assertThat(screen, containsString("TextButton \"Try again\""));
		assertThat(screen, containsString("banner: shown"));
		assertThat(screen, containsString("sound: levelFailedSound"));
		device.tap("Try again");
		screen = device.print();
		assertThat(screen, containsString("screen: GameScreen playing"));
		// Try again restarts the level with the hit count back at 0 of 3.
		assertThat(screen, containsString("Label \"0/3\""));
		assertThat(screen, containsString("banner: hidden"));
		device.tap(360, 640);
		// Another miss, then back leads from game over to level select.
		device.tap("back");
		assertThat(device.print(), containsString("screen: LevelSelectScreen"));
	}

	@Test
	public void levelSelectOpensOnlyOpenLevelsAndBackReturnsToTheTitle() {
		save("{levelStatus:[0,1,2,2,2,2,2,2,2,2]}");
		launch();
		device.tap("level_select");
		String screen = device.print();
		assertThat(screen, containsString("TextButton \"1\" style level_complete"));
		assertThat(screen, containsString("TextButton \"2\" style level_active"));
		assertThat(screen, containsString("TextButton \"3\" style level_blocked"));
		// A blocked level only plays the button sound and stays on level select.
		device.tap("3");
		screen = device.print();
		assertThat(screen, containsString("screen: LevelSelectScreen"));
		assertThat(screen, containsString("sound: buttonOkSound"));
		device.tap("1");
		screen = device.print();
		// Choosing a level stops at init and waits for Play.
		assertThat(screen, containsString("screen: GameScreen init"));
		assertThat(screen, containsString("Label \"Level 1\""));
		// the back key acts as the back button: level select, then the title on the current level
		device.key(KeyEvent.KEYCODE_BACK);
		assertThat(device.print(), containsString("screen: LevelSelectScreen"));
		device.key(KeyEvent.KEYCODE_BACK);
		screen = device.print();
		assertThat(screen, containsString("screen: GameScreen title_screen"));
		// The title shows level 2, the first active level, not the level that was last chosen.
		assertThat(screen, containsString("Label \"Level 2\""));
		device.tap("level_select");
		device.tap("back");
		assertThat(device.print(), containsString("screen: GameScreen title_screen"));
	}

	@Test
	public void soundOffIsSavedAndSilencesEverySound() {
		launch();
		device.tap("sound_on");
		String screen = device.print();
		assertThat(screen, containsString("Button style sound_off"));
		assertThat(screen, containsString("soundDisabled:true"));
		device.tap("Play");
		device.tap(360, 640);
		// With sound off, neither the button taps nor the miss print any sound line.
		assertThat(device.print(), not(containsString("sound:")));
		// soundDisabled survives the restart, so the title now shows sound_off, and tapping it
		// turns sound back on.
		device.step(new String[] {"restart"});
		device.waitFor("title_screen");
		device.tap("sound_off");
		screen = device.print();
		assertThat(screen, containsString("Button style sound_on"));
		// Turning sound back on leaves the saved level progress unchanged.
		assertThat(screen, containsString("{levelStatus:[1,2,2,2,2,2,2,2,2,2]}"));
		device.tap("rate_us");
		assertThat(device.print(), containsString("sound: buttonOkSound"));
	}

	@Test
	public void savedDataGrowsWithNewLevels() {
		save("{levelStatus:[0,0]}");
		// A save shorter than the ten levels is padded. With two completed levels, level 3 becomes
		// active and the rest blocked.
		assertThat(launch() + device.print(), containsString("{levelStatus:[0,0,1,2,2,2,2,2,2,2]}"));
		device.quit();
		save("{levelStatus:[0,1]}");
		// When an active level is already present it is kept, and no extra level is opened.
		assertThat(launch() + device.print(), containsString("{levelStatus:[0,1,2,2,2,2,2,2,2,2]}"));
	}

	@Test
	public void theBackKeyOnTheTitleClosesTheApp() {
		launch();
		device.key(KeyEvent.KEYCODE_BACK);
		// 0.2 seconds gives the activity time to finish after back on the title.
		device.run(0.2f);
		assertNull(device.activity);
	}

	@Test
	public void rateUsOpensTheStorePage() {
		launch();
		device.tap("rate_us");
		assertThat(device.print(), containsString("intent: android.intent.action.VIEW market://details?id=com.symenia.games.impossiblelaser"));
	}
}
