/*
 * Saved progress, stored as JSON in preferences: one status per level plus a sound flag.
 */
package com.symenia.games.impossiblelaser.go.savedata;

import java.util.List;

public class SaveDataGO {
	public List<Integer> levelStatus;
	public boolean soundDisabled;
}
