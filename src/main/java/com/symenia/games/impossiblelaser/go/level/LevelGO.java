/*
 * Plain level data; the three status codes are the values kept per level in the saved levelStatus
 * list.
 */
package com.symenia.games.impossiblelaser.go.level;

import java.util.List;

public class LevelGO {
	public static final int STATUS_COMPLETED = 0;
	public static final int STATUS_ACTIVE = 1;
	public static final int STATUS_BLOCKED = 2;
	
	public int number;
	public String blocks;
	public List<SequenceGO> sequences;
	public int collorPalleteIndex;
}
