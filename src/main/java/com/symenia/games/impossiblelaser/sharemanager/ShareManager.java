/*
 * Forwards URL share requests to a platform share interface given at construction; when that
 * interface is null, sharing silently does nothing.
 */
package com.symenia.games.impossiblelaser.sharemanager;

import com.symenia.games.share.ShareInterface;

public class ShareManager {
	ShareInterface shareInterface;
	
	public ShareManager(ShareInterface p_shareInterface) {
		shareInterface = p_shareInterface;
	}
	
	public void shareUrl(String text, String title){
		if (shareInterface != null) {
			shareInterface.shareUrl(text, title);
		}
	}
}
