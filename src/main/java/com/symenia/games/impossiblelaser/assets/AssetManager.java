/*
 * Loads and holds the game's skin, title atlas, animations and sounds through a libGDX
 * AssetManager. Callers queue files with load, then call update repeatedly, optionally reading
 * getProgress, until loading finishes. Only then should they call readAssets, which copies the
 * loaded files into public fields and builds the animations and font settings. dispose releases
 * everything the wrapped loader holds. Both load and readAssets pick the folder from screen width
 * and the sound extension from the platform, so the paths in the two methods must stay in step.
 */
package com.symenia.games.impossiblelaser.assets;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.Iterator;

public class AssetManager{
	/**
	 * Warm off-white background where each channel is a byte value divided by 255, e.g. red
	 * 252/255 ≈ 0.988.
	 */
	public static final Color BG_COLOR = new Color(252f/255f, 244f/255f, 232f/255f, 1);
	/**
	 * Resolution codes returned by getResolution: RES_HD selects the 720p folder and RES_MD the
	 * 480p one.
	 */
	public static final int RES_HD = 0, RES_MD = 1;
	public static final String SOUND_MP3 = ".mp3";
	public static final String SOUND_OGG = ".ogg";
	
	/**
	 * The libGDX loader this class wraps; it owns the loaded assets, so its dispose frees the
	 * skin, atlas and sounds read from it.
	 */
	com.badlogic.gdx.assets.AssetManager assetManager;
	
	//skins
	public Skin textureSkin;
	
	TextureAtlas titleTextureAtlas;
	public TextureRegion titleTextureRegion;
	
	//animations
	public Animation<TextureRegion> laserAnimation;
	public Animation<TextureRegion> block1Animation;
	public Animation<TextureRegion> block2Animation;
	public Animation<TextureRegion> block3Animation;
	public Animation<TextureRegion> block4Animation;
	public Animation<TextureRegion> block5Animation;
	
	//sounds
	public Sound block1DestroyedSound;
	public Sound block2DestroyedSound;
	public Sound block3DestroyedSound;
	public Sound block4DestroyedSound;
	public Sound block5DestroyedSound;
	public Sound buttonOkSound;
	public Sound buttonCancelSound;
	public Sound buttonPlaySound;
	public Sound laserSound;
	public Sound levelCompleteSound;
	public Sound levelFailedSound;
	
	public AssetManager(){
		assetManager = new com.badlogic.gdx.assets.AssetManager();
	}
	
	public void load(){
		if(getResolution() == RES_HD){
			assetManager.load("720p/textures.json", Skin.class);
			assetManager.load("720p/title.atlas", TextureAtlas.class);
		}else{
			assetManager.load("480p/textures.json", Skin.class);
			assetManager.load("480p/title.atlas", TextureAtlas.class);
		}
		//sounds
		assetManager.load("sounds/block_1_destroyed" + getSoundSuffix(), Sound.class);
		assetManager.load("sounds/block_2_destroyed" + getSoundSuffix(), Sound.class);
		assetManager.load("sounds/block_3_destroyed" + getSoundSuffix(), Sound.class);
		assetManager.load("sounds/block_4_destroyed" + getSoundSuffix(), Sound.class);
		assetManager.load("sounds/block_5_destroyed" + getSoundSuffix(), Sound.class);
		assetManager.load("sounds/button_cancel" + getSoundSuffix(), Sound.class);
		assetManager.load("sounds/button_ok" + getSoundSuffix(), Sound.class);
		assetManager.load("sounds/button_play" + getSoundSuffix(), Sound.class);
		assetManager.load("sounds/laser" + getSoundSuffix(), Sound.class);
		assetManager.load("sounds/level_completed" + getSoundSuffix(), Sound.class);
		assetManager.load("sounds/level_failed" + getSoundSuffix(), Sound.class);
	}
	
	public float getProgress(){
		return assetManager.getProgress();
	}
	
	/**
	 * Gives the loader up to millis milliseconds of work per call, so the caller can keep
	 * rendering a loading screen between calls.
	 */
	public void update(int millis){
		assetManager.update(millis);
	}
	
	public void dispose(){
		assetManager.dispose();
	}
	
	/**
	 * Must run after loading completes, because libGDX get throws for any asset that is queued but
	 * not yet loaded.
	 */
	public void readAssets(){
		if(getResolution() == RES_HD){
			textureSkin = assetManager.get("720p/textures.json", Skin.class);
			titleTextureAtlas = assetManager.get("720p/title.atlas", TextureAtlas.class);
		}else{
			textureSkin = assetManager.get("480p/textures.json", Skin.class);
			titleTextureAtlas = assetManager.get("480p/title.atlas", TextureAtlas.class);
		}
		
		// findRegion returns null if the atlas has no region named title.
		titleTextureRegion = titleTextureAtlas.findRegion("title");
		//animations
		laserAnimation = new Animation<>(35f/1000f, textureSkin.getAtlas().findRegions("laser"));
		block1Animation = new Animation<>(50f/1000f, textureSkin.getAtlas().findRegions("block1"));
		block2Animation = new Animation<>(50f/1000f, textureSkin.getAtlas().findRegions("block2"));
		block3Animation = new Animation<>(50f/1000f, textureSkin.getAtlas().findRegions("block3"));
		block4Animation = new Animation<>(50f/1000f, textureSkin.getAtlas().findRegions("block4"));
		block5Animation = new Animation<>(50f/1000f, textureSkin.getAtlas().findRegions("block5"));
		
		//fonts
		ObjectMap<String, BitmapFont> fontsMap = textureSkin.getAll(BitmapFont.class);
				
		// Every font in the skin gets linear filtering so it scales smoothly. Its digits get a
		// fixed width so changing numbers such as scores keep the same width instead of shifting.
		Iterator<String> iter = fontsMap.keys().iterator();
		
		while(iter.hasNext()){
			BitmapFont font = fontsMap.get(iter.next());
			font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			font.setFixedWidthGlyphs("0123456789");
		}

		//sounds
		block1DestroyedSound = assetManager.get("sounds/block_1_destroyed"+getSoundSuffix(), Sound.class);
		block2DestroyedSound = assetManager.get("sounds/block_2_destroyed"+getSoundSuffix(), Sound.class);
		block3DestroyedSound = assetManager.get("sounds/block_3_destroyed"+getSoundSuffix(), Sound.class);
		block4DestroyedSound = assetManager.get("sounds/block_4_destroyed"+getSoundSuffix(), Sound.class);
		block5DestroyedSound = assetManager.get("sounds/block_5_destroyed"+getSoundSuffix(), Sound.class);
		buttonOkSound = assetManager.get("sounds/button_ok"+getSoundSuffix(), Sound.class);
		buttonCancelSound = assetManager.get("sounds/button_cancel"+getSoundSuffix(), Sound.class);
		buttonPlaySound = assetManager.get("sounds/button_play"+getSoundSuffix(), Sound.class);
		laserSound = assetManager.get("sounds/laser"+getSoundSuffix(), Sound.class);
		levelCompleteSound = assetManager.get("sounds/level_completed"+getSoundSuffix(), Sound.class);
		levelFailedSound = assetManager.get("sounds/level_failed"+getSoundSuffix(), Sound.class);
	}
	
	public static int getResolution(){
		// A width of 480 or less picks the 480p assets: a 480-pixel-wide screen gets RES_MD and a
		// 720-pixel-wide one gets RES_HD. The width is read on every call, so load and readAssets
		// agree only while the width stays on the same side of 480.
		return Gdx.graphics.getWidth()<=480? RES_MD : RES_HD;
	}
	
	public static String getSoundSuffix(){
		// iOS gets the .mp3 files and every other platform the .ogg files, so both formats must
		// exist under sounds.
		return Gdx.app.getType() == Application.ApplicationType.iOS? SOUND_MP3 : SOUND_OGG;
	}
}
