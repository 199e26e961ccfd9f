/*
 * Boots the libGDX game: the constructor keeps the platform ad, tracking and share hooks, and
 * create() builds the sprite batches, the HUD stage, level and palette data read from internal
 * JSON files and both ad managers, then shows a loading screen. finishedLoadingAssets() then
 * builds save data, sound and both screens and starts play at the saved level. The public fields
 * stay null until the step that assigns them runs, so create() must precede
 * finishedLoadingAssets(). Each frame, render() draws the current screen and then advances the
 * interstitial manager.
 */
package com.symenia.games.impossiblelaser;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.symenia.ad.BannerInterface;
import com.symenia.ad.InterstitialInterface;
import com.symenia.games.impossiblelaser.ad.BannerManager;
import com.symenia.games.impossiblelaser.ad.InterstitialManager;
import com.symenia.games.impossiblelaser.assets.AssetManager;
import com.symenia.games.impossiblelaser.go.colorpalletes.ColorPalletesGO;
import com.symenia.games.impossiblelaser.go.level.LevelGO;
import com.symenia.games.impossiblelaser.go.level.LevelsGO;
import com.symenia.games.impossiblelaser.savedata.SaveDataManager;
import com.symenia.games.impossiblelaser.screen.GameScreen;
import com.symenia.games.impossiblelaser.screen.LevelSelectScreen;
import com.symenia.games.impossiblelaser.screen.LoadAssetsScreen;
import com.symenia.games.impossiblelaser.sharemanager.ShareManager;
import com.symenia.games.impossiblelaser.soundmanager.SoundManager;
import com.symenia.games.impossiblelaser.texts.TextManager;
import com.symenia.games.impossiblelaser.tracker.TrackerManager;
import com.symenia.games.share.ShareInterface;
import com.symenia.tracker.TrackerInterface;

public class RightInTheMiddleGame extends Game {
    
    public TrackerManager trackerManager;
    public AssetManager assetManager;
    public SpriteBatch batcher;
    public SpriteBatch hudBatcher;
    public Stage hudStage;
    public SaveDataManager saveDataManager;
    public Json json;
    public LevelSelectScreen levelSelectScreen;
    public GameScreen gameScreen;
    public LevelsGO levels;
    public ColorPalletesGO colorPalletes;
    public TextManager textManager;
    public SoundManager soundManager;
    public BannerManager bannerManager;
    public InterstitialManager interstitialManager;
    public int titleScreenCounts;
    public ShareManager shareManager;
    
    BannerInterface bannerInterface;
    InterstitialInterface interstitialInterface;

    /**
     * The ad interfaces are only stored here, because their managers are built in create() with
     * this game; tracker and share wrappers are made at once.
     */
    public RightInTheMiddleGame(BannerInterface p_bannerInterface, InterstitialInterface p_interstitialInterface, TrackerInterface p_trackerInterface, ShareInterface p_shareInterface) {
        bannerInterface = p_bannerInterface;
        interstitialInterface = p_interstitialInterface;
        trackerManager = new TrackerManager(p_trackerInterface);
        shareManager = new ShareManager(p_shareInterface);
    }

    @Override
    public void create() {
        // The background colour is applied as the GL clear colour before any screen exists.
        Gdx.graphics.getGL20().glClearColor(AssetManager.BG_COLOR.r, AssetManager.BG_COLOR.g, AssetManager.BG_COLOR.b, AssetManager.BG_COLOR.a);
        assetManager = new AssetManager();
        json = new Json();
        batcher = new SpriteBatch();
        hudBatcher = new SpriteBatch();
        // The HUD stage draws through hudBatcher and is sized to the window's pixel size at
        // creation time.
        hudStage = new Stage(new FillViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()), hudBatcher);
        levels = json.fromJson(LevelsGO.class, Gdx.files.internal("data/levels.json"));
        colorPalletes = json.fromJson(ColorPalletesGO.class, Gdx.files.internal("data/colorpalletes.json"));
        // Palette colours come from the JSON on a 0–255 scale and are turned into the 0–1 scale
        // that libGDX colours use, with alpha forced opaque; for example r = 255 becomes 1.0 and r
        // = 51 becomes 0.2.
        for (int i=0; i<colorPalletes.colorPalletes.size(); i++) {
            colorPalletes.colorPalletes.get(i).a = 1f; 
            colorPalletes.colorPalletes.get(i).r /= 255f;
            colorPalletes.colorPalletes.get(i).g /= 255f;
            colorPalletes.colorPalletes.get(i).b /= 255f;
        }
        textManager = new TextManager();
        bannerManager = new BannerManager(bannerInterface, this);
        interstitialManager = new InterstitialManager(interstitialInterface, this);
        // Both managers are initialised here, ahead of the banner being shown and the interstitial
        // requested once loading ends.
        bannerManager.init();
        interstitialManager.init();
        setScreen(new LoadAssetsScreen(this));
    }

    public void finishedLoadingAssets() {
        saveDataManager = new SaveDataManager(this);
        soundManager = new SoundManager(this);
        bannerManager.showBanner();
        interstitialManager.requestInterstitial();
        levelSelectScreen = new LevelSelectScreen(this);
        gameScreen = new GameScreen(this);
        // Resume at the first active level. List index i is level i+1, so index 0 is level 1.
        // With an empty list or no match, play starts at level 1.
        int currLevel = 1;
        for (int i=0; i<saveDataManager.saveData.levelStatus.size(); i++) {
            if (saveDataManager.saveData.levelStatus.get(i) == LevelGO.STATUS_ACTIVE) {
                currLevel = i+1;
                break;
            }
        }
        // setScreen shows the game screen first, and only then is it set up for the chosen level.
        setScreen(gameScreen);
        gameScreen.init(currLevel, true);
        interstitialManager.requestInterstitial();
        trackerManager.initTracker();
    }

    @Override
    public void dispose() {
        // The base class hides the current screen first; the screens themselves are then disposed
        // here.
        super.dispose();
        // Both screens are created together once loading ends, so a single null check covers
        // quitting before that point.
        if (gameScreen != null) {
            gameScreen.dispose();
            levelSelectScreen.dispose();
        }
        hudStage.dispose();
        batcher.dispose();
        hudBatcher.dispose();
        assetManager.dispose();
    }

    @Override
    public void render() {
        super.render();
        if (interstitialManager != null) {
            // The interstitial manager is advanced by the frame's delta time after the screen has
            // rendered.
            interstitialManager.update(Gdx.graphics.getDeltaTime());
        }
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
    }

    @Override
    public void pause() {
        
    }

    @Override
    public void resume() {
        // The clear colour is applied again, as in create(), before resume is passed on to the
        // current screen, if one is set.
        Gdx.graphics.getGL20().glClearColor(AssetManager.BG_COLOR.r, AssetManager.BG_COLOR.g, AssetManager.BG_COLOR.b, AssetManager.BG_COLOR.a);
        if (getScreen() != null) {
            getScreen().resume();
        }
    }
}
