/*
 * Shows a logo splash while game assets load. The constructor picks the logo atlas by resolution
 * and starts loading. Each frame draws the logo and advances loading until loading is done and at
 * least three seconds have passed. It then reads the assets, requests an interstitial, notifies
 * the game and disposes itself.
 */
package com.symenia.games.impossiblelaser.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.symenia.games.impossiblelaser.RightInTheMiddleGame;
import com.symenia.games.impossiblelaser.assets.AssetManager;

public class LoadAssetsScreen extends Screen {
	
	/**
	 * Minimum seconds the logo stays up, even if loading ends sooner.
	 */
	final float LOGO_TIME = 3;
	float logoTime;
	
	TextureRegion logoRegion;
	TextureAtlas logoAtlas;

	public LoadAssetsScreen(RightInTheMiddleGame game) {
		super(game);
		
		if(AssetManager.getResolution() == AssetManager.RES_HD){
			logoAtlas = new TextureAtlas(Gdx.files.internal("720p/logo.atlas"));
		}else{
			logoAtlas = new TextureAtlas(Gdx.files.internal("480p/logo.atlas"));
		}
		
		logoRegion = logoAtlas.findRegion("logo");

		
		game.assetManager.load();
	}
	
	@Override
	public void render(float delta) {
		
		if(game.assetManager.getProgress() < 1 || logoTime < LOGO_TIME){
			super.render(delta);
			
			game.batcher.begin();
			// The logo spans the full width at a quarter of that height and is centred vertically:
			// 720 wide gives 180 high.
			game.batcher.draw(logoRegion, 0, screenHeight * 0.5f - screenWidth * 0.25f * 0.5f, screenWidth, screenWidth * 0.25f);
			game.batcher.end();
			
			game.assetManager.update(200);
			logoTime += delta;
		}else{			
			game.assetManager.readAssets();
			game.interstitialManager.requestHouseInterstitial();
			game.finishedLoadingAssets();
			// Frees the base renderers and the logo atlas.
			dispose();
		}
		
	}
	
	@Override
	public void dispose() {
		super.dispose();
		logoAtlas.dispose();
	}
}
