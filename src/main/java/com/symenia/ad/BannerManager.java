/*
 * Chooses among banner ad providers and manages a self-served house banner drawn on a scene2d
 * stage. Provider settings come first from a bundled JSON master file and then from
 * MasterFileManager updates. setProviders creates one provider manager per entry by reflection and
 * keeps the managers sorted by ascending priority. showBanner tries providers in that order and
 * moves to the next one on each failure. The lifecycle methods forward to every provider manager,
 * so onCreate must run before any banner is shown. House ad parameters arrive through a separate
 * listener, and requestHouseAd and showHouseAd set pending flags when they are called before their
 * data or image is ready.
 */
package com.symenia.ad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;

import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class BannerManager implements BannerInterface {

	
	String LOCAL_MASTER_FILE = "ad/banner_interstitial_master_file.json";
	String LOCAL_CURR_INDEX = "CURR_INDEX";
	Activity activity;
	String providerName;
	/**
	 * Maps provider keys to class names for reflection; a provider with no entry here cannot be
	 * created and is skipped by the catch in setProviders.
	 */
	Map<AdProvidersEnum, String> providerClassesMap = new HashMap<AdProvidersEnum, String>() {{
		put(AdProvidersEnum.admob, "com.symenia.ad.AdmobBannerProviderManager");
	}};
	MasterFileManager masterFileManager;
	Array<MasterFileGO.AdProviderGO> adProviders;
	Array<BannerProviderManager> adProviderManagers;
	int selectedManagerIndex;
	/**
	 * Lower priority values sort first. For a tie, a draw weighted by probability decides: with
	 * probabilities 3 and 1 the draw falls in [0, 4), so lhs comes first when it is at most 3,
	 * about three times in four.
	 */
	Comparator<BannerProviderManager> bannerProviderManagerComparator = new Comparator<BannerProviderManager>() {
		@Override
		public int compare(BannerProviderManager lhs, BannerProviderManager rhs) {
			if(lhs.priority < rhs.priority) {
				return -1;
			} else if (lhs.priority > rhs.priority) {
				return 1;
			} else {
				// equal priorities are ordered randomly, weighted by probability
				float rand = MathUtils.random(lhs.probability + rhs.probability);
				if(rand <= lhs.probability) {
					return -1;
				} else {
					return 1;
				}
			}
		}
	};
	BannerListener bannerListener;
	HouseFileGO.AppParamsGO houseAdParams;
	Image houseAdImage;
	Stage stage;
	boolean bannerRequested;
	boolean showBannerRequested;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEdit;
	BannerListener houseBannerListener;
	
	public BannerManager(final Activity activity, MasterFileManager masterFileManager) {
		System.out.println("BannerManager: Initiating Banner Manager");
		this.activity = activity;
		this.masterFileManager = masterFileManager;
		adProviders = new Array<MasterFileGO.AdProviderGO>();
		adProviderManagers = new Array<BannerProviderManager>();
		// Keyed by package name; the store keeps the house ad rotation index between runs.
		prefs = activity.getSharedPreferences(activity.getPackageName() + ".house_banner_params", Context.MODE_PRIVATE);
		prefsEdit = prefs.edit();
		Json json = new Json();
		try {
			// The bundled file supplies providers at startup, and a master file delivered later
			// through the manager updates their settings.
			MasterFileGO masterFile = json.fromJson(MasterFileGO.class, activity.getAssets().open(LOCAL_MASTER_FILE));
			setProviders(masterFile);			
		} catch (IOException e) {
			e.printStackTrace();
		}
		masterFileManager.getBannerMasterFileListener(new MasterFileManager.MasterFileListener() {
			@Override
			public void masterFileObtained(MasterFileGO masterFile) {
				setProviders(masterFile);
			}
		});
		masterFileManager.getBannerHouseFileListener(new MasterFileManager.HouseFileListener() {
			@Override
			public void houseFileObtained(HouseFileGO houseFile) {
				if(houseFile != null) {
					for(int i = 0; i < houseFile.banner.size; i++) {
						if(houseFile.banner.get(i).app.equals(activity.getPackageName())) {
							houseAdParams = houseFile.banner.get(i);
							// Walks backwards so removing an inactive entry does not shift entries
							// that have not been checked yet.
							for(int j = houseAdParams.androidParams.size - 1; j >= 0; j--) {
								if(!houseAdParams.androidParams.get(j).active) {
									houseAdParams.androidParams.removeIndex(j);
								}
							}
							// A house ad requested before the parameters arrived is loaded now,
							// using the stage saved at that time.
							if(bannerRequested) {
								requestHouseAd(stage);
							}
						}
					}
				}
			}
		});
	}
	
	private void setProviders(MasterFileGO masterFile) {
		System.out.println("BannerManager: obtained Master File");
		// If several entries match the package, the last one wins; if none match, the previous
		// provider list is kept.
		for(int i = 0; i < masterFile.banner.size; i++) {
			if(masterFile.banner.get(i).app.equals(activity.getPackageName())) {
				adProviders = masterFile.banner.get(i).providers;
			}
		}
		// Managers are created only on the first call. Later master files update the priority and
		// probability of existing managers by provider name but add or remove none.
		if(adProviderManagers.size == 0) {
			for(int i = adProviders.size - 1 ; i >= 0; i--) {
				try {
					adProviderManagers.add((BannerProviderManager)Class.forName(providerClassesMap.get(AdProvidersEnum.valueOf(adProviders.get(i).provider))).newInstance());
					adProviderManagers.get(adProviderManagers.size - 1).priority = adProviders.get(i).priority;
					adProviderManagers.get(adProviderManagers.size - 1).providerName = adProviders.get(i).provider;
					adProviderManagers.get(adProviderManagers.size - 1).probability = adProviders.get(i).probability;
					System.out.println("BannerManager: Ad Provider instantiated: " + adProviders.get(i).provider);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			for(int i = 0; i < adProviderManagers.size; i++) {
				for(int j = 0; j < adProviders.size; j++) {
					if(adProviderManagers.get(i).providerName.equals(adProviders.get(j).provider)) {
						adProviderManagers.get(i).priority = adProviders.get(j).priority;
						adProviderManagers.get(i).probability = adProviders.get(j).probability;
					}
				}
			}
		}
		// Sorting again also redraws the random order among equal priorities.
		adProviderManagers.sort(bannerProviderManagerComparator);
	}
	
	@Override
	public void init() {
		
	}

	@Override
	public void showBanner(final BannerListener mainBannerListener) {
		System.out.println("BannerManager: Showing Banner");
		bannerListener = mainBannerListener;
		// With no providers, the caller is told at once that loading failed.
		if(adProviderManagers.size == 0) {
			mainBannerListener.bannerFailedToLoad();
		} else {
			selectedManagerIndex = 0;
			int priority = adProviderManagers.get(selectedManagerIndex).priority;
			// Providers with priority zero or below are skipped; if every provider is, the method
			// returns without any callback.
			if(priority <= 0) {
				boolean hasValid = false;
				for(int i = 0; i < adProviderManagers.size; i++) {
					if(adProviderManagers.get(i).priority > 0) {
						hasValid = true;
					}
				}
				if(!hasValid) {
					return;
				}
			}
			// The hasValid check ensures this loop stops at a positive-priority provider before it
			// runs off the end of the list.
			while(priority <= 0) {
				selectedManagerIndex++;
				priority = adProviderManagers.get(selectedManagerIndex).priority;
			}
			providerName = adProviderManagers.get(selectedManagerIndex).providerName;
			System.out.println("BannerManager: Showing Banner from provider " + providerName);
			adProviderManagers.get(selectedManagerIndex).showBanner(new BannerListener() {
				
				@Override
				public void bannerLoaded(int screenWidth, int screenHeight) {
					System.out.println("BannerManager: Successfully loaded banner from provider " + providerName);
					bannerListener.bannerLoaded(screenWidth, screenHeight);
					// Sorting after a success reshuffles tied providers for the next showBanner.
					adProviderManagers.sort(bannerProviderManagerComparator);
				}
				
				@Override
				public void bannerFailedToLoad() {
					System.out.println("BannerManager: failed to show banner from provider " + providerName);
					// Failures walk down the sorted list and pass this same listener on. For
					// example, with three managers a failure at index 2 resets the index to 0 and
					// reports failure to the caller.
					selectedManagerIndex++;
					if(selectedManagerIndex > adProviderManagers.size - 1) {
						System.out.println("BannerManager: Couldn't show ad from any provider");
						selectedManagerIndex = 0;
						bannerListener.bannerFailedToLoad();
					} else {
						providerName = adProviderManagers.get(selectedManagerIndex).providerName;
						System.out.println("BannerManager: Showing Banner from provider " + providerName);
						adProviderManagers.get(selectedManagerIndex).showBanner(this);
					}
				}
			});
		}
	}

	@Override
	public void hideBanner() {
		
	}

	@Override
	public void setBannerVisible(boolean visible) {
		// Guards against an empty list or an index left beyond the end of a shorter list.
		if(adProviderManagers.size > 0 && adProviderManagers.size > selectedManagerIndex && adProviderManagers.get(selectedManagerIndex) != null) {
			adProviderManagers.get(selectedManagerIndex).setBannerVisible(visible);
		}
	}

	@Override
	public void requestHouseAd(Stage stage) {
		if(houseAdParams != null) {
			if(houseAdParams.androidParams.size > 0) {
				// The saved index rotates through the entries: with three entries a stored 3 wraps
				// to 0, and 1 is then saved for the next run.
				int currIndex = prefs.getInt(LOCAL_CURR_INDEX, 0);
				if(currIndex >= houseAdParams.androidParams.size) {
					currIndex = 0;
				}
				if(houseAdParams.androidParams.get(currIndex).active) {
					final String linkUrl = houseAdParams.androidParams.get(currIndex).adLinkUrl;
					// Only the first request loads an image; later calls reuse houseAdImage and do
					// not advance the rotation.
					if(houseAdImage == null) {
						String imageUrl;
						// Screens 480 pixels wide or narrower get the low-resolution image.
						if(Gdx.graphics.getWidth() <= 480) {
							imageUrl = houseAdParams.androidParams.get(currIndex).adImageUrlLd;
						} else {
							imageUrl = houseAdParams.androidParams.get(currIndex).adImageUrlHd;
						}
						new WebTexture(imageUrl, new WebTextureListener() {
							@Override
							public void webTextureLoaded(Texture texture, int originalWidth, int originalHeight) {
								texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
								TextureRegion region = new TextureRegion(texture, 0, 0, originalWidth, originalHeight);
								houseAdImage = new Image(region);
								houseAdImage.setHeight(100);
								// The height is fixed at 100 and the width keeps the aspect ratio,
								// so a 320x50 image becomes 640x100, centred at the bottom of the
								// stage.
								houseAdImage.setWidth(houseAdImage.getHeight() * region.getRegionWidth() / region.getRegionHeight());
								houseAdImage.setPosition(stage.getWidth() * 0.5f - houseAdImage.getWidth() * 0.5f , 0);
								houseAdImage.addListener(new ClickListener() {
									@Override
									public void clicked(InputEvent event, float x, float y) {
										Gdx.net.openURI(linkUrl);
									}
								});
								// If showHouseAd ran before the image arrived, the image is added
								// and the saved listener is notified now.
								if(showBannerRequested) {
									stage.addActor(houseAdImage);
									houseBannerListener.bannerLoaded((int)houseAdImage.getWidth(), (int)houseAdImage.getHeight());
								}
							}
						});
						// The next index is saved when the download starts, not when it succeeds.
						prefsEdit.putInt(LOCAL_CURR_INDEX, currIndex + 1);
						prefsEdit.commit();
					}
				}
			} 
		} else {
			// The parameters have not arrived yet, so the request and stage are kept for
			// houseFileObtained to replay.
			bannerRequested = true;
			this.stage = stage;
		}
	}

	@Override
	public void showHouseAd(Stage stage, BannerListener bannerListener) {
		houseBannerListener = bannerListener;
		if(houseAdImage != null) {
			houseAdImage.setPosition(stage.getWidth() * 0.5f - houseAdImage.getWidth() * 0.5f , 0);
			stage.addActor(houseAdImage);
			bannerListener.bannerLoaded((int)houseAdImage.getWidth(), (int)houseAdImage.getHeight());
		} else {
			// No image yet, so the load callback adds it once it is ready.
			showBannerRequested = true;
		}
	}

	@Override
	public void hideHouseAd(Stage stage) {
		showBannerRequested = false;
		// Removal matches by identity; clearing showBannerRequested above also cancels a pending
		// show.
		if(houseAdImage != null && stage.getActors().contains(houseAdImage, true)) {
			stage.getActors().removeValue(houseAdImage, true);
		}
	}

	public void onCreate() {
		// Each provider manager receives the activity here, which the admob banner manager needs
		// before showBanner.
		for(int i = 0; i < adProviderManagers.size; i++) {
			adProviderManagers.get(i).onCreate(activity);
		}
	}
	
	public void onStart() {
		for(int i = 0; i < adProviderManagers.size; i++) {
			adProviderManagers.get(i).onStart();
		}
	}

	public void onResume() {
		for(int i = 0; i < adProviderManagers.size; i++) {
			adProviderManagers.get(i).onResume();
		}
	}

	public void onPause() {
		for(int i = 0; i < adProviderManagers.size; i++) {
			adProviderManagers.get(i).onPause();
		}
	}
	
	public void onDestroy() {
		for(int i = 0; i < adProviderManagers.size; i++) {
			adProviderManagers.get(i).onDestroy();
		}
	}
	
	
}
