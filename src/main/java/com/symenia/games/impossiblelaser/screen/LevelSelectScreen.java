/*
 * Builds the level-select HUD: a title, a scrollable five-column grid of numbered level buttons
 * styled by their saved status, a bottom bar and a back button, all added to the shared hudStage.
 * show clears that stage and rebuilds everything, so the grid reflects the current save data each
 * time the screen appears. Clicking an unlocked level switches to the game screen and initialises
 * it with that level's number. The back button and back keys go to the game screen at the first
 * active level. levelCompleted restyles existing buttons in place without a rebuild.
 */
package com.symenia.games.impossiblelaser.screen;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.symenia.games.impossiblelaser.RightInTheMiddleGame;
import com.symenia.games.impossiblelaser.go.level.LevelGO;

import java.util.ArrayList;
import java.util.List;

public class LevelSelectScreen extends Screen {
	/**
	 * These names are looked up in the skin as TextButtonStyle; levelCompleted also compares
	 * styles by identity against the skin's instances.
	 */
	private static final String STYLE_LEVEL_COMPLETE = "level_complete";
	private static final String STYLE_LEVEL_ACTIVE = "level_active";
	private static final String STYLE_LEVEL_BLOCKED = "level_blocked";
	
	Label titleLabel;
	Image bottomImage;
	Table scrollTable;
	/**
	 * Buttons are kept in level-list order; levelCompleted reads entry level - 1, so it treats
	 * level numbers as one-based positions in this list.
	 */
	List<TextButton> buttons;
	Button backButton;
	
	public LevelSelectScreen(RightInTheMiddleGame game) {
		super(game);

		buildStage();
	}
	
	@Override
	public void buildStage() {
		buttons = new ArrayList<TextButton>();
		
		titleLabel = new Label(game.textManager.getString("titlescreen.title"), game.assetManager.textureSkin, "title");
		// The title is anchored to the top with a height of 0.1388888 × width, so a width of 720
		// gives about 100 units.
		titleLabel.setBounds(0, screenHeight - screenWidth * 0.1388888f, screenWidth, screenWidth * 0.1388888f);
		titleLabel.setAlignment(Align.center);
		
		bottomImage = new Image(game.assetManager.textureSkin.getDrawable("bottom"));
		// For a width of 720, the bar is about 40 units high.
		bottomImage.setBounds(0, 0, screenWidth, screenWidth * 0.055555f);
		
		scrollTable = new Table();
		// The scroll area fills the space between the bottom bar and the title.
		scrollTable.setBounds(0, bottomImage.getHeight(), hudWidth, hudHeight - titleLabel.getHeight() - bottomImage.getHeight());
		
		for(int i = 0; i < game.levels.levels.size(); i++){
			// The button starts with the complete style, and the switch replaces it; a status
			// outside the three codes keeps that style.
			TextButton button = new TextButton("" + game.levels.levels.get(i).number, game.assetManager.textureSkin, STYLE_LEVEL_COMPLETE);
			switch(game.saveDataManager.saveData.levelStatus.get(i)){
			case LevelGO.STATUS_COMPLETED:
				button.setStyle(game.assetManager.textureSkin.get(STYLE_LEVEL_COMPLETE, TextButtonStyle.class));
				break;
			case LevelGO.STATUS_ACTIVE:
				button.setStyle(game.assetManager.textureSkin.get(STYLE_LEVEL_ACTIVE, TextButtonStyle.class));
				break;
			case LevelGO.STATUS_BLOCKED:
				button.setStyle(game.assetManager.textureSkin.get(STYLE_LEVEL_BLOCKED, TextButtonStyle.class));
				break;
			}
			
			// Each button is square and a sixth of the HUD width: 720 gives 120.
			button.setSize(hudWidth * 0.166666f, hudWidth * 0.166666f);
			final int index = i;
			button.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					game.soundManager.playSound(game.assetManager.buttonOkSound);
					
					// The status is read at click time, so a blocked level only plays the sound.
					if(game.saveDataManager.saveData.levelStatus.get(index) == LevelGO.STATUS_ACTIVE ||
						game.saveDataManager.saveData.levelStatus.get(index) == LevelGO.STATUS_COMPLETED){
						game.setScreen(game.gameScreen);
						// Passes false here, while backButtonAction passes true.
						game.gameScreen.init(game.levels.levels.get(index).number, false);
					}					
				}
			});
			// Padding of 1/60 of the width on every side makes five buttons fill a row exactly: at
			// 720, 5 × (120 + 2 × 12) = 720.
			scrollTable.add(button).size(button.getWidth(), button.getHeight()).pad(hudWidth * 0.0166666f);
			
			// Ends the row after every fifth button.
			if((i + 1) % 5 == 0){
				scrollTable.row();
			}
			
			buttons.add(button);
		}
		scrollTable.row();
		// An empty expanding cell below the grid pushes the rows to the top when they don't fill
		// the area.
		scrollTable.add().expand();
		
		ScrollPane scrollPane = new ScrollPane(scrollTable);
		scrollPane.setBounds(scrollTable.getX(), scrollTable.getY(), scrollTable.getWidth(), scrollTable.getHeight());
		
		backButton = new Button(game.assetManager.textureSkin, "back");
		backButton.setBounds(screenWidth * 0.0185f, screenHeight - screenWidth * 0.1f - (screenWidth * 0.0185f), screenWidth * 0.1f, screenWidth * 0.1f);
		backButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				backButtonAction();
			}
		});
		
		game.hudStage.addActor(titleLabel);
		game.hudStage.addActor(scrollPane);
		// The bar is added after the scroll pane, so it draws over any content scrolled beneath
		// it.
		game.hudStage.addActor(bottomImage);
		game.hudStage.addActor(backButton);
	}
	
	/**
	 * Marks a one-based level complete and unlocks the next one only if it is still blocked, so a
	 * later level that is already complete keeps its style. The size check skips this on the last
	 * level.
	 */
	public void levelCompleted(int level){
		buttons.get(level - 1).setStyle(game.assetManager.textureSkin.get(STYLE_LEVEL_COMPLETE, TextButtonStyle.class));
		if(buttons.size() > level){
			if(buttons.get(level).getStyle() == game.assetManager.textureSkin.get(STYLE_LEVEL_BLOCKED, TextButtonStyle.class)){
				buttons.get(level).setStyle(game.assetManager.textureSkin.get(STYLE_LEVEL_ACTIVE, TextButtonStyle.class));
			}			
		}
	}
	
	@Override
	public void render(float delta) {
		super.render(delta);
		game.hudStage.act(delta);
		game.hudStage.draw();
	}
	
	@Override
	public boolean keyDown(int keycode) {
		// Replaces the base behaviour, which would exit the app on these keys.
		game.hudStage.keyDown(keycode);
		
		if(keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK || keycode == Input.Keys.BACKSPACE){
			backButtonAction();
		}
		return false;
	}
	
	/**
	 * Uses the first active level, or level 1 if none is active; for example, statuses [0, 0, 1,
	 * 2] give level 3.
	 */
	private void backButtonAction(){
		// look for the current level
		int currLevel = 1;
		for(int i = 0; i < game.saveDataManager.saveData.levelStatus.size(); i++){
			if(game.saveDataManager.saveData.levelStatus.get(i) == LevelGO.STATUS_ACTIVE){
				currLevel = i + 1;
				break;
			}	
		}
		game.soundManager.playSound(game.assetManager.buttonCancelSound);
		game.setScreen(game.gameScreen);
		game.gameScreen.init(currLevel, true);
	}
	
	@Override
	public void show() {
		// The stage is shared between screens, so it is cleared before rebuilding to drop the
		// actors already on it.
		game.hudStage.clear();
		buildStage();
		// The base show makes this screen the input processor and calls init.
		super.show();
		game.bannerManager.setBannerVisible(false);
	}
}
