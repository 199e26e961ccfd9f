package com.symenia.games.share;

/**
 * Platform share sheet used by the game's ShareManager.
 */
public interface ShareInterface {
	public void shareUrl(String text, String title);
}
