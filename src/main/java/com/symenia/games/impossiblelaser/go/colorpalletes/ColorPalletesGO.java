/*
 * Holds a list of libGDX colors as a single public field.
 */
package com.symenia.games.impossiblelaser.go.colorpalletes;

import com.badlogic.gdx.graphics.Color;

import java.util.List;

public class ColorPalletesGO {
	public List<Color> colorPalletes;
}
