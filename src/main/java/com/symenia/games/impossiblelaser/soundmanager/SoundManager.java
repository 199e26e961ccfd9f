/*
 * Plays a sound only when the game's saved data does not mark sound as disabled, rechecking that
 * flag on every call.
 */
package com.symenia.games.impossiblelaser.soundmanager;

import com.badlogic.gdx.audio.Sound;
import com.symenia.games.impossiblelaser.RightInTheMiddleGame;

public class SoundManager {
	RightInTheMiddleGame game;
	
	public SoundManager(RightInTheMiddleGame p_game){
		game = p_game;
	}
	
	public void playSound(Sound sound){
		if(!game.saveDataManager.saveData.soundDisabled){
			sound.play();
		}
	}
}
