/*
 * Runs one level of a tap-timing game. A column of block pieces is built from a level's character
 * string and scrolls up or down in repeating speed and direction sequences. Each touch fires a
 * horizontal laser that destroys the first moving piece it crosses, or ends the game on a miss.
 * init must run before render or touchDown, because it fills pieces, sequencesGO, levelColor and
 * the wrap limits those methods read. The integer state drives the flow, and updateButtonPositions
 * rebuilds the HUD buttons for the current state after each change.
 */
package com.symenia.games.impossiblelaser.screen;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;
import com.symenia.games.impossiblelaser.RightInTheMiddleGame;
import com.symenia.games.impossiblelaser.go.level.LevelGO;
import com.symenia.games.impossiblelaser.go.level.SequenceGO;
import com.symenia.games.impossiblelaser.go.piece.PieceGO;
import com.symenia.games.impossiblelaser.tracker.TrackerManager;

import java.util.ArrayList;
import java.util.List;

public class GameScreen extends Screen {

	/**
	 * Values of the state field; render moves pieces only in STATE_PLAYING, and touchDown ignores
	 * touches in every other state.
	 */
	private static final int STATE_TITLE_SCREEN = -1;
	private static final int STATE_INIT = 0;
	private static final int STATE_PLAYING = 1;
	private static final int STATE_GAME_OVER = 2;
	private static final int STATE_SUCCESS = 3;

	private static final String SLASH = "/";
	private static final String DIRECTION_DOWN = "down";

	/**
	 * Seconds into the laser animation; it advances only while laserShoot is set and returns to 0
	 * once the animation has fully played.
	 */
	float laserAnim;
	/**
	 * Frame picked for the piece currently being drawn, reassigned for each piece in the draw
	 * loop.
	 */
	TextureRegion cacheRegion;

	public GameScreen(RightInTheMiddleGame game) {
		super(game);
		// Centres the laser band vertically: with screenHeight 1280 and a band height of 50, y
		// becomes 615.
		laserRect.y = (screenHeight - laserRect.height) * 0.5f;

		levelLabel = new Label("", game.assetManager.textureSkin, "title");
		levelLabel.setBounds(0, screenHeight - screenWidth * 0.1388888f, screenWidth * 0.40277776f, screenWidth * 0.1388888f);

		piecesLabel = new Label("", game.assetManager.textureSkin, "title_blank");
		
		levelLabel.setAlignment(Align.center);
		piecesLabel.setAlignment(Align.center);
		
		piecesTable = new Table();
		piecesTable.setBackground(game.assetManager.textureSkin.getDrawable("header"));
		// piecesTable sits at the top-right, the same size as levelLabel at the top-left.
		piecesTable.setBounds(screenWidth - screenWidth * 0.40277776f, screenHeight - screenWidth * 0.1388888f, screenWidth * 0.40277776f, screenWidth * 0.1388888f);

		buttonsTable = new Table();
		buttonsTable.setSize(screenWidth, screenHeight * 0.5f);

		playButton = new TextButton(game.textManager.getString("gamescreen.play"), game.assetManager.textureSkin, "default");
		playButton.setSize(screenWidth * 0.833333f, screenWidth * 0.20833333f);

		successButton = new ImageTextButton(game.textManager.getString("gamescreen.success"), game.assetManager.textureSkin, "success_button");
		successButton.setSize(screenWidth * 0.833333f, screenWidth * 0.20833333f);

		tryAgainButton = new TextButton(game.textManager.getString("gamescreen.tryagain"), game.assetManager.textureSkin, "default");
		tryAgainButton.setSize(screenWidth * 0.6f, screenWidth * 0.20833333f);
		tryAgainButton.getLabel().setFontScale(0.8f);

		backButton = new Button(game.assetManager.textureSkin, "back");
		backButton.setSize(screenWidth * 0.20833333f, screenWidth * 0.20833333f);
		backButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				GameScreen.this.backButtonAction();
			};
		});

		levelSelectButton = new Button(game.assetManager.textureSkin, "level_select");
		levelSelectButton.setSize(screenWidth * 0.20833333f, screenWidth * 0.20833333f);
		
		soundButton = new Button(game.assetManager.textureSkin, "sound_on");
		soundButton.setSize(screenWidth * 0.20833333f, screenWidth * 0.20833333f);
		soundButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				GameScreen.this.soundButtonAction();
			};
		});

		rateUsButton = new Button(game.assetManager.textureSkin, "rate_us");
		rateUsButton.setSize(screenWidth * 0.20833333f, screenWidth * 0.20833333f);
		rateUsButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				GameScreen.this.rateUsButtonAction();
			};
		});

		shareButton = new Button(game.assetManager.textureSkin, "share");
		shareButton.setSize(screenWidth * 0.20833333f, screenWidth * 0.20833333f);
		shareButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				GameScreen.this.shareButtonAction();
			};
		});

		playButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				game.soundManager.playSound(game.assetManager.buttonPlaySound);
				game.bannerManager.setBannerVisible(false);
				// Switching to STATE_PLAYING before updateButtonPositions leaves the buttons table
				// empty, since that state adds no buttons.
				state = STATE_PLAYING;
				game.interstitialManager.cancelShowInterstitial();
				updateButtonPositions();
				updatePiecesLabel();
			};
		});

		tryAgainButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				game.soundManager.playSound(game.assetManager.buttonOkSound);
				game.bannerManager.setBannerVisible(false);
				// init resets the level to STATE_INIT, so the state is forced to playing
				// afterwards and the buttons are rebuilt again to drop the intro buttons.
				init(level, false);
				state = STATE_PLAYING;
				updateButtonPositions();
				updatePiecesLabel();
			};
		});

		levelSelectButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				game.soundManager.playSound(game.assetManager.buttonCancelSound);
				game.interstitialManager.cancelShowInterstitial();
				game.setScreen(game.levelSelectScreen);
			};
		});

		successButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				game.soundManager.playSound(game.assetManager.buttonOkSound);
				game.bannerManager.setBannerVisible(false);
				// Moves to the next level and wraps past the last: with 20 levels, level 20
				// becomes 21, which exceeds the size, so play restarts at level 1.
				level++;
				if (game.levels.levels.size() < level) {
					level = 1;
				}
				GameScreen.this.init(level, false);
				state = STATE_PLAYING;
				updateButtonPositions();
				updatePiecesLabel();
			};
		});
		
		// ImageTextButton holds its image in the first cell and its label in the second; swapping
		// the actors puts the text before the icon.
		Label successButtonLabel = successButton.getLabel();
		Image successButtonImage = successButton.getImage();
		successButton.removeActor(successButtonLabel);
		successButton.removeActor(successButtonImage);
		successButton.getCells().get(0).setActor(successButtonLabel);
		successButton.getCells().get(1).setActor(successButtonImage);
		
		directionImage = new Image(game.assetManager.textureSkin.getDrawable("icon_direction"));
		speedImage = new Image(game.assetManager.textureSkin.getDrawable("icon_speed"));
		directionImage.setSize(screenWidth * 0.0833333f, screenWidth * 0.0833333f);
		speedImage.setSize(screenWidth * 0.0833333f, screenWidth * 0.0833333f);
		
		titleImage = new Image(game.assetManager.titleTextureRegion);
		titleImage.setSize(screenWidth * 0.5902778f, screenWidth * 0.4513889f);
		// Centres the title horizontally and, vertically, in the gap between the screen's middle
		// and the bottom of levelLabel at the top.
		titleImage.setPosition(screenWidth * 0.5f - titleImage.getWidth() * 0.5f, screenHeight * 0.5f + ((screenHeight * 0.5f - titleImage.getHeight() - levelLabel.getHeight()) * 0.5f));

	}

	/** Screen objects **/
	// hud objects
	int totalPieces;
	Label levelLabel;
	Label piecesLabel;
	Table piecesTable;
	Table buttonsTable;
	TextButton playButton;
	ImageTextButton successButton;
	TextButton tryAgainButton;
	Button backButton;
	Button levelSelectButton;
	Button soundButton;
	Button rateUsButton;
	Button shareButton;
	Image directionImage;
	Image speedImage;
	Image titleImage;

	// game objects
	int level;
	LevelGO levelGO;
	List<SequenceGO> sequencesGO;
	/**
	 * Endpoints of the segment touchDown tests pieces against: a horizontal line across the full
	 * HUD width at half the HUD height.
	 */
	Vector2 lineStartPoint = new Vector2(0, hudHeight * 0.5f);
	Vector2 lineEndPoint = new Vector2(hudWidth, hudHeight * 0.5f);

	/**
	 * Live pieces; each is returned to piecePool when removed, and init is called on each one
	 * obtained so reused objects start fresh.
	 */
	List<PieceGO> pieces = new ArrayList<PieceGO>();
	Pool<PieceGO> piecePool = new Pool<PieceGO>() {
		@Override
		protected PieceGO newObject() {
			return new PieceGO();
		};
	};

	/**
	 * Area the laser is drawn in; its y is set in the constructor.
	 */
	Rectangle laserRect = new Rectangle(0, 0, hudWidth, hudWidth * 0.06944444f);

	/**
	 * Wrap band for piece y values, set in init from the block string's total height and the
	 * tallest piece.
	 */
	float topLimit;
	float bottomLimit;

	/**
	 * Set by each touch while playing; render clears it after the laser animation ends.
	 */
	boolean laserShoot;

	Color levelColor;

	/**
	 * Index in sequencesGO of the running sequence; time counts seconds spent in it and maxTime is
	 * its length.
	 */
	int currSequence;
	String direction;
	float speed;
	float time;
	float maxTime;

	int state;

	// paddings
	private final float BUTTONS_PAD = screenWidth * 37.5f / 720;
	/**
	 * Both pads scale with screen width: a width of 1080 gives BUTTONS_PAD 56.25 and ICONS_PAD 30.
	 */
	private final float ICONS_PAD = screenWidth * 20f / 720;

	/**
	 * Loads the given one-based level, resets the HUD, rebuilds the pieces, and enters the title
	 * or intro state depending on showTitleScreen.
	 */
	public void init(int level, boolean showTitleScreen) {
		this.game.hudStage.clear();
		this.game.hudStage.addActor(piecesTable);
		this.game.hudStage.addActor(buttonsTable);
		this.game.hudStage.addActor(levelLabel);
		
		this.game.bannerManager.setBannerVisible(false);
		
		this.game.hudStage.getActors().removeValue(directionImage, true);
		this.game.hudStage.getActors().removeValue(speedImage, true);
		
		if(showTitleScreen){
			state = STATE_TITLE_SCREEN;
			// Counts title-screen inits; updateButtonPositions shows the house interstitial only
			// when this equals 1.
			this.game.titleScreenCounts++;
		}else{
			state = STATE_INIT;
		}
		
		this.level = level;
		levelLabel.setText(game.textManager.getString("gamescreen.level", level));

		levelGO = game.levels.levels.get(level - 1);
		levelColor = game.colorPalletes.colorPalletes.get(levelGO.collorPalleteIndex);
		sequencesGO = levelGO.sequences;

		// Returns every piece from the previous run to the pool before the list is rebuilt; going
		// backwards keeps indexes valid while removing.
		for (int i = pieces.size() - 1; i >= 0; i--) {
			piecePool.free(pieces.get(i));
			pieces.remove(i);
		}
		pieces.clear();

		// The block string is read from the last character to the first, each character one row of
		// screenWidth * 0.05 further up from the screen middle; any character other than '1'
		// leaves a gap.
		char[] blocks = levelGO.blocks.toCharArray();
		float initY = screenHeight * 0.5f;

		for (int i = blocks.length - 1; i >= 0; i--) {
			if (blocks[i] != '0') {
				if (blocks[i] == '1') {
					// Consecutive '1' characters form one piece: the piece from the previous row
					// grows one row taller and its type rises by one. For "0110", index 2 creates
					// a type-1 piece one row high and index 1 extends it to type 2, two rows high.
					if (i < blocks.length - 1 && blocks[i + 1] == '1') {
						pieces.get(pieces.size() - 1).rect.height += screenWidth * 0.05f;
						pieces.get(pieces.size() - 1).type++;
					} else {
						PieceGO piece = piecePool.obtain();
						piece.init();
						piece.rect.set(screenWidth * 0.5f - screenWidth * 0.05f, initY, screenWidth * 0.1f, screenWidth * 0.05f);
						piece.type = 1;
						pieces.add(piece);
					}
				}
			}
			initY += screenWidth * 0.05f;
		}
		totalPieces = pieces.size();
		updatePiecesLabel();
		updateButtonPositions();

		// Picks the icon shown beside the counter: direction if any sequence differs from the
		// first in direction, otherwise speed if any differs in speed, otherwise none.
		boolean changesDirection=false;
		boolean changesSpeed=false;
		// Cleared first so that running init again does not keep adding cells.
		piecesTable.clear();
		String initialDirection = sequencesGO.get(0).direction;
		float initialSpeed = sequencesGO.get(0).speed;
		for(int i=0;i<sequencesGO.size();i++){
			if(!sequencesGO.get(i).direction.equals(initialDirection)){
				changesDirection = true;
			}
			if(sequencesGO.get(i).speed != initialSpeed){
				changesSpeed = true;
			}
		}
		if(changesDirection){
			piecesTable.add(directionImage).padRight(ICONS_PAD);
		}else if(changesSpeed){
			piecesTable.add(speedImage).padRight(ICONS_PAD);
		}
		
		piecesTable.add(piecesLabel);

		float maxHeight = 0;
		for (int i = 0; i < pieces.size(); i++) {
			if (pieces.get(i).rect.height > maxHeight) {
				maxHeight = pieces.get(i).rect.height;
			}
		}
		// Wrap limits: pieces leaving above topLimit reappear from bottomLimit. With screenWidth
		// 720 and 20 characters, totalHeight is 720; a tallest piece of 72 gives topLimit 648 and
		// bottomLimit -72.
		float totalHeight = blocks.length * screenWidth * 0.05f;
		topLimit = totalHeight - maxHeight;
		bottomLimit = -maxHeight;

		setSequence(0);

		// Starting positions begin at the screen middle, so this folds any that lie past a limit
		// back into the band once.
		validateBlockPositions();
	}

	/**
	 * Makes the given sequence current and restarts its timer; speed is scaled by HUD width, so a
	 * sequence speed of 60 on a 480-wide HUD moves pieces 120 units per second.
	 */
	private void setSequence(int sequenceIndex) {
		SequenceGO sequence = sequencesGO.get(sequenceIndex);
		currSequence = sequenceIndex;
		direction = sequence.direction;
		speed = sequence.speed * hudWidth / 240;
		time = 0;
		maxTime = sequence.time;
	}

	@Override
	public void render(float delta) {
		super.render(delta);
		
		if (state == STATE_INIT) {
			
		} else if (state == STATE_PLAYING) {

			time += delta;

			// Only "down" negates the movement; any other direction string moves pieces up.
			int blocksDirection = 1;
			if (direction.equals(DIRECTION_DOWN)) {
				blocksDirection = -1;
			}

			// piece state 0 moves, piece state 1 plays its destroy animation and is then removed
			for (int i = pieces.size() - 1; i >= 0; i--) {
				if (pieces.get(i).state == 0) {
					pieces.get(i).rect.y += speed * delta * blocksDirection;
				} else if (pieces.get(i).state == 1) {
					pieces.get(i).animTime += delta;
					// The block1 animation's duration is the removal time for every piece type.
					if (pieces.get(i).animTime >= game.assetManager.block1Animation.getAnimationDuration()) {
						piecePool.free(pieces.get(i));
						pieces.remove(i);
						// The level completes when the last destroy animation finishes, not at the
						// moment of the last hit.
						if (pieces.size() == 0) {
							levelComplete();
						}
					}
				}
			}

			// Wraps pieces that moved past either limit this frame.
			validateBlockPositions();

			// When the sequence's time runs out, the next one starts, wrapping from the last back
			// to index 0; time resets to 0, so any overshoot past maxTime is dropped.
			if (time >= maxTime) {
				int nextSequence = currSequence + 1;
				if ((sequencesGO.size() - 1) < nextSequence) {
					nextSequence = 0;
				}
				setSequence(nextSequence);
			}
		} else if (state == STATE_GAME_OVER) {

		} else if (state == STATE_SUCCESS) {

		}

		if (laserShoot) {
			laserAnim += delta;
		}

		viewport.apply();
		game.batcher.begin();

		game.batcher.setColor(levelColor);

		// Moving pieces draw the first frame of their type's animation stretched to their
		// rectangle. Exploding pieces draw the frame at animTime at its own region size, centred
		// on the rectangle. Both are tinted with levelColor.
		for (int i = 0; i < pieces.size(); i++) {
			if (pieces.get(i).state == 0) {
				switch (pieces.get(i).type) {
				case 1:
					cacheRegion = game.assetManager.block1Animation.getKeyFrame(0);
					break;
				case 2:
					cacheRegion = game.assetManager.block2Animation.getKeyFrame(0);
					break;
				case 3:
					cacheRegion = game.assetManager.block3Animation.getKeyFrame(0);
					break;
				case 4:
					cacheRegion = game.assetManager.block4Animation.getKeyFrame(0);
					break;
				case 5:
					cacheRegion = game.assetManager.block5Animation.getKeyFrame(0);
					break;
				}
				game.batcher.draw(cacheRegion, pieces.get(i).rect.x, pieces.get(i).rect.y, pieces.get(i).rect.width, pieces.get(i).rect.height);
			} else if (pieces.get(i).state == 1) {
				switch (pieces.get(i).type) {
				case 1:
					cacheRegion = game.assetManager.block1Animation.getKeyFrame(pieces.get(i).animTime);
					break;
				case 2:
					cacheRegion = game.assetManager.block2Animation.getKeyFrame(pieces.get(i).animTime);
					break;
				case 3:
					cacheRegion = game.assetManager.block3Animation.getKeyFrame(pieces.get(i).animTime);
					break;
				case 4:
					cacheRegion = game.assetManager.block4Animation.getKeyFrame(pieces.get(i).animTime);
					break;
				case 5:
					cacheRegion = game.assetManager.block5Animation.getKeyFrame(pieces.get(i).animTime);
					break;
				}
				game.batcher.draw(cacheRegion, pieces.get(i).rect.x + pieces.get(i).rect.width * 0.5f - cacheRegion.getRegionWidth() * 0.5f,
						pieces.get(i).rect.y + pieces.get(i).rect.height * 0.5f - cacheRegion.getRegionHeight() * 0.5f, cacheRegion.getRegionWidth(), cacheRegion.getRegionHeight());
			}

		}

		// Tint reset to white so the level colour does not affect the laser.
		game.batcher.setColor(Color.WHITE);
		game.batcher.draw(game.assetManager.laserAnimation.getKeyFrame(laserAnim), laserRect.x, laserRect.y, laserRect.width, laserRect.height);
		game.batcher.end();

		// The HUD stage draws after the game batch ends, so it appears over the pieces and the
		// laser.
		hudViewport.apply();
		game.hudStage.act(delta);
		game.hudStage.draw();
		
		// The reset comes after drawing, so the final laser frame is shown before it stops.
		if (laserShoot && laserAnim >= game.assetManager.laserAnimation.getAnimationDuration()) {
			laserShoot = false;
			laserAnim = 0;
		}
	}

	/**
	 * Folds each piece's y back into the band by how far it overshot: with topLimit 648 and
	 * bottomLimit -72, y 650 becomes -70 and y -75 becomes 645. A y exactly on a limit moves to
	 * the other limit.
	 */
	private void validateBlockPositions() {
		for (int i = 0; i < pieces.size(); i++) {
			if (pieces.get(i).rect.y >= topLimit) {
				float diff = pieces.get(i).rect.y - topLimit;
				pieces.get(i).rect.y = bottomLimit + diff;
			} else if (pieces.get(i).rect.y <= bottomLimit) {
				float diff = bottomLimit - pieces.get(i).rect.y;
				pieces.get(i).rect.y = topLimit - diff;
			}
		}
	}

	/**
	 * Buffer for the counter text, cleared and refilled on each update.
	 */
	StringBuffer strBuffer = new StringBuffer(10);
	/**
	 * Shows destroyed/total: pieces still moving (state 0) are subtracted from totalPieces, so
	 * exploding and removed pieces count as destroyed; 5 total with 3 moving reads "2/5".
	 */
	private void updatePiecesLabel() {
		int playPieces = 0; 
		for(int i=0;i<pieces.size();i++){
			if(pieces.get(i).state == 0){
				playPieces ++;
			}
		}
		strBuffer.delete(0, strBuffer.length());
		strBuffer.append(totalPieces - playPieces);
		strBuffer.append(SLASH);
		strBuffer.append(totalPieces);
		piecesLabel.setText(strBuffer);
	}

	/**
	 * Clears and refills buttonsTable for the current state and adds titleImage only on the title
	 * screen; it also syncs the sound icon with the saved setting.
	 */
	private void updateButtonPositions() {
		buttonsTable.clearChildren();
		
		game.hudStage.getActors().removeValue(titleImage, true);
		
		// title
		if (state == STATE_TITLE_SCREEN) {
			game.hudStage.addActor(titleImage);
			
			// Play spans all three columns of the first row, with three icon buttons in the row
			// below.
			buttonsTable.add(playButton).colspan(3).size(playButton.getWidth(), playButton.getHeight()).top().padBottom(BUTTONS_PAD);
			buttonsTable.row();
			buttonsTable.add(levelSelectButton).left();
			buttonsTable.add(soundButton);
			buttonsTable.add(rateUsButton).right();
			
			if(this.game.titleScreenCounts==1){
				this.game.interstitialManager.showHouseInterstitial();
			}
		}
		// intro
		else if (state == STATE_INIT) {
			buttonsTable.add(playButton).colspan(3).size(playButton.getWidth(), playButton.getHeight()).top().padBottom(BUTTONS_PAD);
			buttonsTable.row();
			buttonsTable.add(levelSelectButton).left();
			buttonsTable.add(soundButton);
			buttonsTable.add(rateUsButton).right();
		}
		// playing
		else if (state == STATE_PLAYING) {

		}
		// game over
		else if (state == STATE_GAME_OVER) {
			// Game over shows back and try-again side by side in one row.
			buttonsTable.add(backButton).size(backButton.getWidth(), backButton.getHeight());
			buttonsTable.add(tryAgainButton).size(tryAgainButton.getWidth(), tryAgainButton.getHeight()).padLeft(screenWidth * 0.025f);
		}
		// success
		else if (state == STATE_SUCCESS) {
			buttonsTable.add(successButton).colspan(3).size(successButton.getWidth(), successButton.getHeight()).top().padBottom(BUTTONS_PAD);
			buttonsTable.row();
			buttonsTable.add(levelSelectButton).left();
			buttonsTable.add(shareButton);
			buttonsTable.add(rateUsButton).right();
		}

		updateSoundButton();
	}
	
	/**
	 * Picks the skin style matching the saved sound flag.
	 */
	private void updateSoundButton(){
		if(game.saveDataManager.saveData.soundDisabled){
			soundButton.setStyle(game.assetManager.textureSkin.get("sound_off", ButtonStyle.class));
		}else{
			soundButton.setStyle(game.assetManager.textureSkin.get("sound_on", ButtonStyle.class));
		}
		
	}

	/**
	 * Called from render when the last piece's animation ends: shows the success buttons, saves
	 * progress and reports the level.
	 */
	private void levelComplete() {
		game.soundManager.playSound(game.assetManager.levelCompleteSound);
		state = STATE_SUCCESS;
		updateButtonPositions();

		// levelStatus is zero-based, so finishing level 3 marks index 2 completed. Index 3 is
		// unlocked only if it exists and is still blocked.
		game.saveDataManager.saveData.levelStatus.set(level - 1, LevelGO.STATUS_COMPLETED);

		// unlock new level
		if (game.levels.levels.size() > level && game.saveDataManager.saveData.levelStatus.get(level) == LevelGO.STATUS_BLOCKED) {
			game.saveDataManager.saveData.levelStatus.set(level, LevelGO.STATUS_ACTIVE);
		}
		game.saveDataManager.save();

		game.levelSelectScreen.levelCompleted(level);
		game.trackerManager.sendEvent(TrackerManager.CATEGORY_LEVELS, TrackerManager.ACTION_LEVEL_COMPLETE.replace("%", "" + level), "", 0L);
	}

	/**
	 * Shows the banner and interstitial, plays the fail sound and switches to the back and
	 * try-again buttons.
	 */
	private void gameOver() {
		game.bannerManager.setBannerVisible(true);
		game.interstitialManager.showInterstitial();
		game.soundManager.playSound(game.assetManager.levelFailedSound);
		state = STATE_GAME_OVER;
		updateButtonPositions();
	}
	
	/**
	 * Flips the saved sound flag, saves it and updates the icon.
	 */
	private void soundButtonAction(){
		game.soundManager.playSound(game.assetManager.buttonOkSound);
		game.saveDataManager.saveData.soundDisabled = !game.saveDataManager.saveData.soundDisabled;
		game.saveDataManager.save();
		updateSoundButton();
	}
	
	/**
	 * Opens the store page on Android or iOS; on other platforms only the click sound plays.
	 */
	private void rateUsButtonAction(){
		game.soundManager.playSound(game.assetManager.buttonOkSound);
		if (Gdx.app.getType() == Application.ApplicationType.Android){
			Gdx.net.openURI("market://details?id=com.symenia.games.impossiblelaser");
		} else if(Gdx.app.getType()==ApplicationType.iOS) {
			Gdx.net.openURI("https://itunes.apple.com/us/app/impossible-laser/idYOUR_APP_STORE_ID");
		}
	}
	
	/**
	 * Shares a message holding the current level and a store link. Android and desktop use one
	 * link and iOS another; other platforms share nothing.
	 */
	private void shareButtonAction(){
		game.soundManager.playSound(game.assetManager.buttonOkSound);
		
		String shareText;
		String title;
		if (Gdx.app.getType() == ApplicationType.Android || Gdx.app.getType() == ApplicationType.Desktop) {
			String marketUrl = "https://play.google.com/store/apps/details?id=com.symenia.games.impossiblelaser";
			shareText = game.textManager.getString("gamescreen.share", level, marketUrl);
			title = game.textManager.getString("gamescreen.share.title");
			game.shareManager.shareUrl(shareText, title);
		} else if(Gdx.app.getType()==ApplicationType.iOS) {
			String marketUrl = "https://itunes.apple.com/us/app/impossible-laser/idYOUR_APP_STORE_ID";
			shareText = game.textManager.getString("gamescreen.share", level, marketUrl);
			title = game.textManager.getString("gamescreen.share.title");
			game.shareManager.shareUrl(shareText, title);
		}
	}

	/** events callbacks **/
	// touch and keys events
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		super.touchDown(screenX, screenY, pointer, button);
		
		// Every touch while playing fires the laser, hit or miss.
		if (state == STATE_PLAYING) {
			game.soundManager.playSound(game.assetManager.laserSound);

			boolean interceptsRectangle = false;
			laserShoot = true;
			// Walks pieces from the end and tests the laser line against each moving piece's left
			// edge, from rect.y to rect.y + height. The first hit starts that piece's destroy
			// animation, and the break limits a touch to one piece.
			for (int i = pieces.size() - 1; i >= 0; i--) {
				if (pieces.get(i).state == 0) {
					if (Intersector.intersectSegments(lineStartPoint.x, lineStartPoint.y, lineEndPoint.x, lineEndPoint.y, pieces.get(i).rect.x, pieces.get(i).rect.y, pieces.get(i).rect.x,
							pieces.get(i).rect.y + pieces.get(i).rect.height, null)) {
						interceptsRectangle = true;
						pieces.get(i).state = 1;
						switch (pieces.get(i).type) {
						case 1:
							game.soundManager.playSound(game.assetManager.block1DestroyedSound);
							break;
						case 2:
							game.soundManager.playSound(game.assetManager.block2DestroyedSound);
							break;
						case 3:
							game.soundManager.playSound(game.assetManager.block3DestroyedSound);
							break;
						case 4:
							game.soundManager.playSound(game.assetManager.block4DestroyedSound);
							break;
						case 5:
							game.soundManager.playSound(game.assetManager.block5DestroyedSound);
							break;
						}
						updatePiecesLabel();
						break;
					}
				}
			}
			// A miss ends the game, unless every piece left is already playing its destroy
			// animation.
			if (!interceptsRectangle) {
				boolean piecesMoving = false;
				for (int i = 0; i < pieces.size(); i++) {
					if (pieces.get(i).state == 0) {
						piecesMoving = true;
					}
				}
				if (!piecesMoving) {

				} else {
					gameOver();
				}
			}
			// Touches are reported as unhandled in every state.
			return false;
		}
		return false;
	}

	@Override
	public boolean keyDown(int keycode) {
		// The key goes to the HUD stage first; F1, Android back and backspace then act as back.
		game.hudStage.keyDown(keycode);
		if (keycode == Keys.F1 || keycode == Keys.BACK || keycode == Keys.BACKSPACE) {
			// On the title screen, back closes a loaded house interstitial, or quits the app if
			// none is loaded.
			if (state == STATE_TITLE_SCREEN) {
				if (game.interstitialManager.isHouseInterstitialLoaded()) {
					game.interstitialManager.closeInterstitial();
				} else {
					Gdx.app.exit();
				}
			}else{
				backButtonAction();
			}
		}
		return false;
	}
	
	/**
	 * Closes a loaded house interstitial first; only when none is loaded does it return to level
	 * select.
	 */
	private void backButtonAction(){
		game.soundManager.playSound(game.assetManager.buttonCancelSound);
		if (game.interstitialManager.isHouseInterstitialLoaded()) {
			game.interstitialManager.closeInterstitial();
		} else {
			game.setScreen(game.levelSelectScreen);
		}
	}

}
