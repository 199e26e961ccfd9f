/*
 * Modal scene2d window that shows a house interstitial image over a backdrop. It slides in from
 * the left while growing and slides out to the right while shrinking. init starts the entry
 * animation; end, also run by the close button, plays the exit and then removes the window and its
 * button from the stage. The close button is not a child of the window, so act moves it every
 * frame.
 */
package com.symenia.ad;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class HouseInterstitialWindow extends Window {
	public Image image;
	TextureRegion backRegion;
	public Button closeButton;
	
	float hudWidth, hudHeight;
	
	public HouseInterstitialWindow(String title, Skin skin, TextureRegion imageRegion, float hudWidth, float hudHeight) {
		super(title, skin);
		
		// The origin sits at the centre of the fixed 500 by 700 size, so the scale animations grow
		// and shrink around the middle.
		setSize(500, 700);
		setOrigin(getWidth()*0.5f, getHeight()*0.5f);
		setModal(true);
		setMovable(false);
		setKeepWithinStage(false);
		
		this.hudWidth = hudWidth;
		this.hudHeight = hudHeight;
		
		closeButton = new Button(skin, "close");
		closeButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				end();
			}
		});
		
		image = new Image(imageRegion);
		image.setSize(getWidth()-getStyle().background.getLeftWidth()-getStyle().background.getRightWidth(),
				getHeight()-getStyle().background.getTopHeight()-getStyle().background.getBottomHeight());
		add(image).size(image.getWidth(), image.getHeight());
		
		addListener(new ClickListener() {
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Lifts the separate close button above the window whenever the window is touched.
				closeButton.setZIndex(HouseInterstitialWindow.this.getZIndex()+10);
				return super.touchDown(event, x, y, pointer, button);
			}
		});
		
		backRegion = new TextureRegion(new Texture(Gdx.files.internal("ad/back_bg.png")));
	}
	
	public void init() {
		clearActions();
		// Starts one HUD width left of the centred spot at quarter scale; with hudWidth 800 and
		// width 500, x goes from -650 to 150 over half a second.
		setPosition(-hudWidth+(hudWidth*0.5f-getWidth()*0.5f), hudHeight*0.5f-getHeight()*0.5f);
		setScale(0.25f);
		MoveByAction action = Actions.moveBy(hudWidth, 0, 0.5f);
		ScaleToAction scaleAction = Actions.scaleTo(1, 1, 0.5f, Interpolation.exp5In);
		addAction(Actions.parallel(action, scaleAction));
	}
	
	public void end() {
		clearActions();
		// Snaps to the centred spot at full scale, so the exit starts from there even if
		// clearActions cut the entry short.
		setPosition(hudWidth*0.5f-getWidth()*0.5f, hudHeight*0.5f-getHeight()*0.5f);
		setScale(1);
		MoveByAction action = Actions.moveBy(hudWidth, 0, 0.5f);
		ScaleToAction scaleAction = Actions.scaleTo(0.25f, 0.25f, 0.5f, Interpolation.exp5Out);
		RunnableAction endAction = Actions.run(endRunnable);
		SequenceAction sequenceAction = Actions.sequence(Actions.parallel(action, scaleAction), endAction);
		addAction(sequenceAction);
	}
	
	Runnable endRunnable = new Runnable() {
		public void run() {
			// The contains check skips removal when the window is no longer on the stage.
			if(getStage() != null && getStage().getActors().contains(getThis(), true)) {
				getStage().getActors().removeValue(getThis(), true);
				getStage().getActors().removeValue(closeButton, true);
			}
		}
	};
	
	public void act(float delta) {
		super.act(delta);
		// Right edge of the window scaled about its origin, less three quarters of the button
		// width; at scale 1, x 150 and width 500, that edge is 650. The same holds vertically.
		closeButton.setPosition(getX()+getOriginX()-getWidth()*0.5f*getScaleX()+getWidth()*getScaleX()-closeButton.getWidth()*0.75f,
				getY()+getOriginY()-getHeight()*0.5f*getScaleY()+getHeight()*getScaleY()-closeButton.getHeight()*0.75f);
	}
	
	public void draw(Batch batch, float parentAlpha) {
		// The backdrop is drawn first, beneath the window, at 0,0 with a fixed 800 by 1280 size.
		batch.draw(backRegion, 0, 0, 800, 1280);
		super.draw(batch, parentAlpha);
		
	}
	
	/**
	 * Lets the anonymous Runnable refer to the window, because this inside it means the Runnable.
	 */
	private Actor getThis() {
		return this;
	}
}
