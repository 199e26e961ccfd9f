/*
 * Wraps the level list, whose positions line up with saved level statuses.
 */
package com.symenia.games.impossiblelaser.go.level;

import java.util.List;

public class LevelsGO {
	public List<LevelGO> levels;
}
