/*
 * Builds a plain-text ACTION_SEND intent and opens it through a chooser titled by the caller,
 * posting the work to the activity's UI thread so shareUrl can be called from another thread, such
 * as the render thread.
 */
package com.symenia.games.share;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens Android's share chooser, titled title, with text as plain text.
 */
public class AndroidShareManager implements ShareInterface {
	Activity activity;
	
	public AndroidShareManager(Activity activity){
		this.activity = activity;
	}
	
	@Override
	public void shareUrl(final String text, final String title) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, text);
				activity.startActivity(Intent.createChooser(intent, title));
			}
		});
	}
}
