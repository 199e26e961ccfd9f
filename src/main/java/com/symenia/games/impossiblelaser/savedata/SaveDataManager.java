package com.symenia.games.impossiblelaser.savedata;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Json;
import com.symenia.games.impossiblelaser.RightInTheMiddleGame;
import com.symenia.games.impossiblelaser.go.level.LevelGO;
import com.symenia.games.impossiblelaser.go.savedata.SaveDataGO;

import java.util.ArrayList;

public class SaveDataManager {
	private static final String PREFERENCES_ID = "com.symenia.games.impossiblelaser";
	private final static String SAVE_DATA = "com.symenia.games.impossiblelaser.savedata";
	
	RightInTheMiddleGame game;
	public SaveDataGO saveData;

	Json json;
	Preferences prefs;
	
	public SaveDataManager(RightInTheMiddleGame game) {
		this.game = game;
		
		json = new Json();
		
		// INITIALIZE SAVE DATA
		prefs = Gdx.app.getPreferences(PREFERENCES_ID);
		// CHECK IF THE SAVE DATA OBJECT HAS BEEN SAVED BEFORE
		if(prefs.contains(SAVE_DATA)){
			// IF SO, WE GET THE LAST SAVED VERSION
			saveData = json.fromJson(SaveDataGO.class, prefs.getString(SAVE_DATA));
			
			// FIT NEW LEVELS IF NECESSARY
			if(saveData.levelStatus.size() < game.levels.levels.size()){
				// get number of new levels
				int diff = game.levels.levels.size() - saveData.levelStatus.size();
				// insert the status of each new level
				for(int i = 0; i < diff; i++){
					// The first new level becomes active only when the last saved one was
					// completed; otherwise all new levels start blocked. Requires the saved list
					// to be non-empty.
					if(i == 0 && saveData.levelStatus.get(saveData.levelStatus.size()-1) == LevelGO.STATUS_COMPLETED){
						saveData.levelStatus.add(LevelGO.STATUS_ACTIVE);
					}else{
						saveData.levelStatus.add(LevelGO.STATUS_BLOCKED);
					}
				}
				// Written back at once so the grown list persists even if no level is played.
				save();
			}
		}else{
			// IF NOT, WE CREATE IT WITH THE DEFAULT VALUES
			saveData = new SaveDataGO();
			saveData.levelStatus = new ArrayList<Integer>();
			for(int i = 0; i < game.levels.levels.size(); i++){
				// Only the first level starts active; with no levels the list stays empty.
				if( i == 0 ){
					saveData.levelStatus.add(LevelGO.STATUS_ACTIVE);
				}else{
					saveData.levelStatus.add(LevelGO.STATUS_BLOCKED);
				}
			}
			save();
		}
	}
	
	public void save(){
		// Without flush the preference change may never reach storage.
		prefs.putString(SAVE_DATA, json.toJson(saveData));
		prefs.flush();
	}

}
