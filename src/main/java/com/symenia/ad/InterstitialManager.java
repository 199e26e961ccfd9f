/*
 * Chooses interstitial ad providers for this app, runs each ad request through them in order, and
 * shows a house interstitial whose image is fetched from the web. Provider settings come first
 * from a bundled JSON asset and then from MasterFileManager. setProviders builds the provider
 * managers by reflection and sorts them by priority, breaking ties at random weighted by
 * probability. requestInterstitial tries providers from the first positive priority and moves to
 * the next one on each error; showInterstitial then uses whichever provider loaded. House ad
 * requests and show calls made before the parameters or the image are ready are recorded in flags
 * and replayed when those arrive.
 */
package com.symenia.ad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;

import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class InterstitialManager implements InterstitialInterface{
	Activity activity;
	/**
	 * Kept sorted ascending by priority; positions change after every sort, so indices stay valid
	 * only until the next sort.
	 */
	Array<InterstitialProviderManager> adProviderManagers;
	/**
	 * Starts empty, so a config with no entry for this package leaves no providers to build.
	 */
	Array<MasterFileGO.AdProviderGO> adProviders;

	/**
	 * Read in the constructor so providers exist before any cached or downloaded config is
	 * delivered.
	 */
	String LOCAL_MASTER_FILE = "ad/banner_interstitial_master_file.json";
	
	/**
	 * Provider currently being tried, or the one whose load last succeeded; showInterstitial reads
	 * it.
	 */
	int selectedManagerIndex;
	InterstitialRequestListener interstitialRequestListener;
	String providerName;
	
	MasterFileManager masterFileManager;
	
    /**
     * Preferences key for the rotation position among the house ads.
     */
    String LOCAL_CURR_INDEX = "CURR_INDEX";
    
    /**
     * Set when a house ad is requested before its parameters exist; the house file listener
     * replays the request.
     */
    boolean houseInterstitialRequested;
    /**
     * Set when a show is asked for before the window is built, so the image callback adds the
     * window at once.
     */
    boolean showHouseInterstitialRequested;
    HouseInterstitialWindow houseInterstitialWindow;
    /**
     * Null until a house file entry for this package arrives; after filtering it holds only active
     * androidParams.
     */
    HouseFileGO.AppParamsGO houseAdParams;
    /**
     * Stage saved with a deferred house request so the replay can build the window for it.
     */
    Stage stage;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEdit;
    
	public InterstitialManager(final Activity activity, final MasterFileManager masterFileManager){
		this.activity = activity;
		this.masterFileManager = masterFileManager;
		
		adProviders = new Array<MasterFileGO.AdProviderGO>();
		adProviderManagers = new Array<InterstitialProviderManager>();

        //house interstitial
        prefs = activity.getSharedPreferences(activity.getPackageName() + ".house_interstitial_params", Context.MODE_PRIVATE);
        prefsEdit = prefs.edit();
		
		System.out.println("InterstitialManager: Initializing Interstitial Manager");
		Json json = new Json();
		try {
			// On IOException no providers exist until the master file listener below delivers a
			// config.
			MasterFileGO masterFile = json.fromJson(MasterFileGO.class, activity.getAssets().open(LOCAL_MASTER_FILE));
			setProviders(masterFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Called at once if MasterFileManager already holds a master file, and again from its
		// download task's background thread after each download.
		masterFileManager.getInterstitialMasterFileListener(new MasterFileManager.MasterFileListener() {
			
			@Override
			public void masterFileObtained(MasterFileGO masterFile) {
				setProviders(masterFile);
			}
		});
		
		masterFileManager.getInterstitialHouseFileListener(new MasterFileManager.HouseFileListener() {
			
			@Override
			public void houseFileObtained(HouseFileGO houseFile) {
				// Every entry whose app matches is processed, so a later matching entry replaces
				// an earlier one.
				for(int i=0; i<houseFile.interstitial.size; i++) {
					if(houseFile.interstitial.get(i).app.equals(activity.getPackageName())) {
						houseAdParams = houseFile.interstitial.get(i);
						
						// Removes from the end so removeIndex does not shift entries that have not
						// been checked yet.
						for(int j=houseAdParams.androidParams.size-1; j>= 0; j--) {
							if(!houseAdParams.androidParams.get(j).active) {
								houseAdParams.androidParams.removeIndex(j);
							}
						}
						
						// Replays a request made before these parameters existed, using the stage
						// saved with it.
						if(houseInterstitialRequested) {
							requestHouseInterstitial(stage);
						}
					}
				}
			}
		});
	}

	/**
	 * Maps provider names to the classes that setProviders instantiates by reflection.
	 */
	Map<AdProvidersEnum, String> providerClassesMap = new HashMap<AdProvidersEnum, String>() {{
		put(AdProvidersEnum.admob, "com.symenia.ad.AdmobInterstitialProviderManager");
		put(AdProvidersEnum.chartboost, "com.symenia.ad.ChartboostInterstitialProviderManager");
	}};
	
	/**
	 * When several config entries match the package name, the last one wins; if none matches,
	 * adProviders keeps its previous value.
	 */
	private void setProviders(MasterFileGO masterFile) {
		for(int i=0; i<masterFile.interstitial.size; i++){
			if(masterFile.interstitial.get(i).app.equals(activity.getPackageName())) {
				adProviders = masterFile.interstitial.get(i).providers;
			}
		}
		// Only the first call creates managers. Later calls update priority and probability on
		// existing managers matched by name, so a provider that appears only in a later config
		// gets no manager.
		if(adProviderManagers.size == 0) {
			for(int i=adProviders.size-1; i>=0; i--){
			    try{
			    	// An unknown provider string makes valueOf throw, and an enum value missing
			    	// from the map passes null to Class.forName. Both are caught, so that provider
			    	// is skipped and the rest still load.
			    	adProviderManagers.add((InterstitialProviderManager)(Class.forName(providerClassesMap.get(AdProvidersEnum.valueOf(adProviders.get(i).provider)))).newInstance());
			    	adProviderManagers.get(adProviderManagers.size-1).priority = adProviders.get(i).priority;
			    	adProviderManagers.get(adProviderManagers.size-1).providerName = adProviders.get(i).provider;
			    	adProviderManagers.get(adProviderManagers.size-1).probability = adProviders.get(i).probability;
			    	System.out.println("InterstitialManager: Ad Provider instantiated: " + adProviders.get(i).provider);
			    } catch(Exception e){
			    	e.printStackTrace();
			    }
			}
		}else {
			for(int i=0; i<adProviderManagers.size; i++) {
				for(int j = 0; j<adProviders.size; j++) {
					if(adProviderManagers.get(i).providerName.equals(adProviders.get(j).provider)) {
						adProviderManagers.get(i).priority = adProviders.get(j).priority;
				    	adProviderManagers.get(i).probability = adProviders.get(j).probability;
					}
				}
			}
		}
		// Sorted after either branch, so a new config's priorities take effect on the next
		// request.
		adProviderManagers.sort(interstitialProviderManagerComparator);
	}

	/**
	 * Orders by ascending priority. On equal priorities it draws a random number in [0, p1+p2) and
	 * puts the first manager ahead when the draw is at most p1. For example, with 0.25 and 0.75
	 * the first comes ahead about a quarter of the time, so each sort may reorder ties.
	 */
	Comparator<InterstitialProviderManager> interstitialProviderManagerComparator = new Comparator<InterstitialProviderManager>() {
		@Override
		public int compare(InterstitialProviderManager adProviderManager1, InterstitialProviderManager adProviderManager2) {
			if(adProviderManager1.priority < adProviderManager2.priority)
				return -1;
			else if(adProviderManager1.priority > adProviderManager2.priority)
				return 1;
			else{
				//same priority, take into account probability
				float num = MathUtils.random(adProviderManager1.probability + adProviderManager2.probability);
				if(num <= adProviderManager1.probability){
					return -1;
				}else {
					return 1;
				}
			}
		}
	};
	
	/**
	 * Does nothing; setup happens in the constructor.
	 */
	@Override
	public void init() {
	}

	@Override
	public void requestInterstitial(InterstitialRequestListener interstitialRequestListener) {
		System.out.println("InterstitialManager: Requesting Interstitial");
		// Stored so the chained callback reports to the most recent caller.
		this.interstitialRequestListener = interstitialRequestListener;
		if(adProviderManagers.size == 0) {
			interstitialRequestListener.error();
		}else {
			selectedManagerIndex = 0;
			int priority = adProviderManagers.get(selectedManagerIndex).priority;
			// Providers with priority zero or below are skipped, and the ascending sort puts them
			// at the front. If no provider has a positive priority, the method returns without
			// calling either listener method.
			if(priority <= 0) {
				//see if any other priority is bigger to proceed calling interstitials
				boolean shouldProceed = false;
				for(int i =0; i<adProviderManagers.size; i++) {
					if(adProviderManagers.get(i).priority > 0)
						shouldProceed = true;
				}
				if(!shouldProceed)
					//theres no more interstitials to get
					return;
			}
			// Moves to the first positive priority; with priorities 0, 0, 2, 5 it stops at index
			// 2.
			while(priority <= 0) {
				selectedManagerIndex++;
				priority = adProviderManagers.get(selectedManagerIndex).priority;
			}
			providerName = adProviderManagers.get(selectedManagerIndex).providerName;
			System.out.println("InterstitialManager: Requesting Interstitial from provider " + providerName);
			adProviderManagers.get(selectedManagerIndex).requestInterstitial(new InterstitialRequestListener() {
				
				@Override
				public void interstitialLoaded() {
					System.out.println("InterstitialManager: Successfully loaded interstitial from provider " + providerName);
					InterstitialManager.this.interstitialRequestListener.interstitialLoaded();
				}
				
				@Override
				public void error() {
					System.out.println("InterstitialManager: failed to load interstitial from provider " + providerName);
					// Each failure moves to the next provider. With three providers that all fail,
					// the index goes 1, 2, 3; since 3 > 2 it resets to 0 and reports a single
					// error.
					selectedManagerIndex ++;
					if(selectedManagerIndex > adProviderManagers.size-1) {
						System.out.println("InterstitialManager: Couldn't load interstitial from any provider");
						selectedManagerIndex = 0;
						
						InterstitialManager.this.interstitialRequestListener.error();
					}
					else {
						providerName = adProviderManagers.get(selectedManagerIndex).providerName;
						System.out.println("InterstitialManager: Requesting Interstitial from provider " + providerName);
						// Passes this same listener so the chain continues with the next provider.
						adProviderManagers.get(selectedManagerIndex).requestInterstitial(this);
					}
				}
			});
		}
	}
	
	/**
	 * Shows from the provider whose load succeeded. The sort afterwards can reorder equal-priority
	 * providers and move indices, so call requestInterstitial again before the next show.
	 */
	@Override
	public void showInterstitial(final InterstitialListener interstitialListener) {
		adProviderManagers.get(selectedManagerIndex).showInterstitial(interstitialListener);
		adProviderManagers.sort(interstitialProviderManagerComparator);
	}
	
	@Override
	public void getInterstitialInterval(InterstitialIntervalListener interstitialIntervalListener) {
		masterFileManager.getInterstitialInterval(interstitialIntervalListener);
	}
	
	//region Activity lifecycle
	public void onCreate(){
		// Each lifecycle method forwards to every provider manager in list order; only onCreate
		// passes the activity.
		for(int i=0; i<adProviderManagers.size; i++) {
			adProviderManagers.get(i).onCreate(activity);
		}
	}
	
	public void onStart(){
		for(int i=0; i<adProviderManagers.size; i++) {
			adProviderManagers.get(i).onStart();
		}
	}
	
	public void onResume(){
		for(int i=0; i<adProviderManagers.size; i++) {
			adProviderManagers.get(i).onResume();
		}
	}
	
	public void onPause(){
		for(int i=0; i<adProviderManagers.size; i++) {
			adProviderManagers.get(i).onPause();
		}
	}
	
	public void onStop(){
		for(int i=0; i<adProviderManagers.size; i++) {
			adProviderManagers.get(i).onStop();
		}
	}
	
	public void onDestroy(){
		for(int i=0; i<adProviderManagers.size; i++) {
			adProviderManagers.get(i).onDestroy();
		}
	}
	
	/**
	 * Returns true at the first provider that handles the back press; providers after it are not
	 * asked.
	 */
	public boolean onBackPressed(){
		boolean response = false;
		for(int i=0; i<adProviderManagers.size; i++) {
			response = adProviderManagers.get(i).onBackPressed();
			if(response)
				return response;
		}
		return response;
	}
	//endregion

	//region House Interstitial
	@Override
	public void requestHouseInterstitial(final Stage stage) {
		// Without parameters the request is only recorded (see the else branch) and replayed by
		// the house file listener.
		if(houseAdParams != null) {
			if(houseAdParams.androidParams.size > 0) {
				int currIndex = prefs.getInt(LOCAL_CURR_INDEX, 0);
				// Wraps the rotation, so a stored 3 with three ads shows the ad at index 0.
				if(currIndex >= houseAdParams.androidParams.size) {
					currIndex = 0;
				}
				
				if(houseAdParams.androidParams.get(currIndex).active) {

					final String linkUrl = houseAdParams.androidParams.get(currIndex).adLinkUrl;
					
					// The window is built at most once, since nothing in this class sets it back
					// to null; later calls do nothing.
					if(houseInterstitialWindow == null) {
						String imageUrl;
						// Screens 480 pixels wide or less get the low-resolution image.
						if(Gdx.graphics.getWidth() <= 480) {
							imageUrl = houseAdParams.androidParams.get(currIndex).adImageUrlLd;
						} else {
							imageUrl = houseAdParams.androidParams.get(currIndex).adImageUrlHd;
						}
						// The window is built in this callback, after the image has downloaded.
						new WebTexture(imageUrl, new WebTextureListener() {
							
							@Override
							public void webTextureLoaded(Texture texture, int originalWidth, int originalHeight) {
								System.out.println("#####web texture loaded " + showHouseInterstitialRequested);
								texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
								// The region is limited to the width and height reported for the
								// original image.
								TextureRegion imageRegion = new TextureRegion(texture, 0, 0, originalWidth, originalHeight);
								
								//region create house ad popup
								Skin skin = new Skin();
								Window.WindowStyle windowStyle = new Window.WindowStyle();
								// 16-pixel borders on each side keep the frame corners from
								// stretching when the window is resized.
								NinePatch bgPatch = new NinePatch(new TextureRegion(new Texture(Gdx.files.internal("ad/frame.png"))), 16, 16, 16, 16);
								bgPatch.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
								BitmapFont font = new BitmapFont();
								windowStyle.background = new NinePatchDrawable(bgPatch);
								windowStyle.titleFont = font;
								windowStyle.titleFontColor = Color.WHITE;
								skin.add("default", windowStyle, Window.WindowStyle.class);
								Button.ButtonStyle closeButtonStyle = new Button.ButtonStyle();
								Texture closeButtonTexture = new Texture(Gdx.files.internal("ad/close_btn.png"));
								closeButtonTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
								closeButtonStyle.up = new TextureRegionDrawable(new TextureRegion(closeButtonTexture));
								closeButtonStyle.down = closeButtonStyle.up;
								skin.add("close", closeButtonStyle, Button.ButtonStyle.class);
								
								
								// Sized to the stage that was passed in.
								houseInterstitialWindow = new HouseInterstitialWindow("", skin, imageRegion, stage.getWidth(), stage.getHeight());
								// A tap on the image opens the ad link and closes the window.
								houseInterstitialWindow.image.addListener(new ClickListener(){
									@Override
									public void clicked(InputEvent event, float x, float y) {
										Gdx.net.openURI(linkUrl);
										houseInterstitialWindow.end();
									}
								});
								// If a show was asked for during the download, the window appears
								// now; otherwise it waits for showHouseInterstitial.
								if(showHouseInterstitialRequested) {
									System.out.println("#####adding interstitial to stage " + stage);
									stage.addActor(houseInterstitialWindow);
									stage.addActor(houseInterstitialWindow.closeButton);
									houseInterstitialWindow.init();
								}
								//endregion
							}
						});
						
						// The index advances when the download starts, not when it finishes, so
						// the next InterstitialManager instance starts with the following ad even
						// if this image fails.
						prefsEdit.putInt(LOCAL_CURR_INDEX, currIndex+1);
						prefsEdit.commit();
					}
				}
			}
		}else {
			// The stage is kept for the replay from the house file listener.
			houseInterstitialRequested = true;
			this.stage = stage;
		}
	}

	@Override
	public void showHouseInterstitial(Stage stage) {
		System.out.println("#####show house interstitial 2 " + showHouseInterstitialRequested);
		if(houseInterstitialWindow != null) {
			// The close button is a separate actor added after the window, so it draws on top.
			stage.addActor(houseInterstitialWindow);
			stage.addActor(houseInterstitialWindow.closeButton);
			houseInterstitialWindow.init();
		}else {
			// The image callback checks this flag and adds the window once it is built.
			showHouseInterstitialRequested = true;
		}
	}

	@Override
	public void cancelShowHouseInterstitial() {
		// Clearing the flag stops a download that finishes later from adding the window.
		showHouseInterstitialRequested = false;
	}
	
	@Override
	public boolean isHouseInterstitialLoaded(Stage stage) {
		// Identity check that is true only while the window is an actor of this stage; a window
		// that is built but not shown gives false.
		return stage.getActors().contains(houseInterstitialWindow, true);
	}

	@Override
	public void closeHouseInterstitial() {
		// The window object is kept, so showHouseInterstitial can add it again later.
		if(houseInterstitialWindow != null) {
			houseInterstitialWindow.end();
		}
	}
	//endregion
}
