/*
 * Loads the internal i18n text bundle for the device's default locale once, at construction, then
 * returns entries by key, either as stored or formatted.
 */
package com.symenia.games.impossiblelaser.texts;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.Locale;

public class TextManager {
	private static final String TEXT_FILENAME = "i18n/Texts";

	I18NBundle bundle;

	public TextManager(){
		Locale locale = Locale.getDefault();

		bundle = I18NBundle.createBundle(Gdx.files.internal(TEXT_FILENAME), locale);
	}

	public String getString(String key){
		return bundle.get(key);
	}

	/**
	 * Fills the placeholders in the key's stored pattern with args, in order.
	 */
	public String getString(String key, Object ... args){
		return bundle.format(key, args);
	}
}
