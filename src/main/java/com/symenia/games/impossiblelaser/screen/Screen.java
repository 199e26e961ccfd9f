/*
 * Base for the game's screens. It builds world and HUD cameras, FillViewports and renderers at a
 * fixed virtual width (720 or 480 by resolution), with the height taken from the device aspect
 * ratio. It points the game's shared batchers and hudStage at them. As the InputProcessor, it
 * forwards every event to the shared hudStage; on show it takes over input and calls init.
 * Subclasses override buildStage, init and render, and back keys exit the app unless a subclass
 * overrides keyDown.
 */
package com.symenia.games.impossiblelaser.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.symenia.games.impossiblelaser.RightInTheMiddleGame;
import com.symenia.games.impossiblelaser.assets.AssetManager;

public class Screen implements com.badlogic.gdx.Screen, InputProcessor{
	// MAIN GAME
	public RightInTheMiddleGame game;

	public int state, screenDensity;

	/**
	 * All values are virtual units; each height equals its width times the device's height/width
	 * ratio.
	 */
	public float screenWidth, screenHeight, hudWidth, hudHeight;

	public OrthographicCamera camera;
	public OrthographicCamera hudCamera;
	public Viewport viewport;
	public Viewport hudViewport;
	public PolygonSpriteBatch polyBatch;
	public ShapeRenderer shapeRenderer;
	
	public Screen(RightInTheMiddleGame game){
		this.game = game;
		
		if(AssetManager.getResolution() == AssetManager.RES_HD){
			setScreenWidth(720f);
			setHudWidth(720f);
		}else{
			setScreenWidth(480f);
			setHudWidth(480f);
		}
		
		// Catches the Android back key so it reaches keyDown instead of the system default.
		Gdx.input.setCatchBackKey(true);
	}
	
	public void setScreenWidth(float width){
		// The float cast avoids integer division; a 720×1280 portrait device gives 1.777…, so a
		// width of 720 yields a height of 1280.
		float screenRatio = (float)Gdx.graphics.getHeight() / Gdx.graphics.getWidth();
		screenWidth = width;
		screenHeight = screenWidth * screenRatio;
		
		camera = new OrthographicCamera(screenWidth, screenHeight);
		// Centring the camera puts the origin at the bottom-left, so coordinates run from 0 to
		// width and from 0 to height.
		camera.position.set(screenWidth / 2f, screenHeight / 2f, 0);
		camera.update();
		
		polyBatch = new PolygonSpriteBatch();
		polyBatch.setProjectionMatrix(camera.combined);
		// The shared batcher takes the projection of whichever screen last called this method.
		game.batcher.setProjectionMatrix(camera.combined);
		
		shapeRenderer = new ShapeRenderer();
		shapeRenderer.setProjectionMatrix(camera.combined);
		
		// FillViewport keeps the aspect ratio and fills the window, cropping any overflow.
		viewport = new FillViewport(screenWidth, screenHeight, camera);
	}
	
	public void setHudWidth(float width){
		float screenRatio = (float)Gdx.graphics.getHeight() / Gdx.graphics.getWidth();
		hudWidth = width;
		hudHeight = hudWidth * screenRatio;
		hudCamera = new OrthographicCamera(hudWidth, hudHeight);
		hudCamera.position.set(hudWidth / 2f, hudHeight / 2f, 0);
		hudCamera.update();
		
		game.hudBatcher.setProjectionMatrix(hudCamera.combined);
		
		hudViewport = new FillViewport(hudWidth, hudHeight, hudCamera);
		// The shared stage switches to this screen's HUD viewport, so touch coordinates map
		// through it.
		game.hudStage.setViewport(hudViewport);
	}
	
	public void buildStage(){}
	
	public void init(){}

	@Override
	public void render(float delta) {
		// Clears only the colour buffer, using the clear colour last set, for example in resume.
		Gdx.graphics.getGL20().glClear(GL20.GL_COLOR_BUFFER_BIT);
	}

	@Override
	public void resize(int width, int height) {		
		// Both viewports must be updated so world and HUD stay mapped to the new window size.
		viewport.update(width, height);
		hudViewport.update(width, height);
	}

	@Override
	public void show() {
		// Routes input here; the handlers below forward it to hudStage.
		Gdx.input.setInputProcessor(this);
		init();
	}

	@Override
	public void hide() {
		
	}

	@Override
	public void pause() {
		
	}

	/**
	 * Restores the clear colour from AssetManager.BG_COLOR when the app resumes, because render
	 * only clears with the current colour.
	 */
	@Override
	public void resume() {
		// make sure the clearing color is set
		Gdx.graphics.getGL20().glClearColor(AssetManager.BG_COLOR.r, AssetManager.BG_COLOR.g, AssetManager.BG_COLOR.b, AssetManager.BG_COLOR.a);
	}

	@Override
	public void dispose() {
		polyBatch.dispose();
		shapeRenderer.dispose();
	}

	@Override
	public boolean keyDown(int keycode) {
		// Forwarded before the exit check, so stage actors still see the key.
		game.hudStage.keyDown(keycode);
		
		
		
		if(keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK || keycode == Input.Keys.BACKSPACE){			
			Gdx.app.exit();
		}
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		game.hudStage.keyUp(keycode);
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		game.hudStage.keyTyped(character);
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Raw screen coordinates are passed on; the stage unprojects them through its viewport.
		game.hudStage.touchDown(screenX, screenY, pointer, button);
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		game.hudStage.touchUp(screenX, screenY, pointer, button);
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		game.hudStage.touchDragged(screenX, screenY, pointer);
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		game.hudStage.mouseMoved(screenX, screenY);
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		game.hudStage.scrolled(amountX, amountY);
		return false;
	}
}
