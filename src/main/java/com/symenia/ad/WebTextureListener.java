package com.symenia.ad;

import com.badlogic.gdx.graphics.Texture;

/**
 * Called on the render thread once a WebTexture is decoded; the sizes are the image's own.
 */
public interface WebTextureListener {
	public void webTextureLoaded(Texture texture, int originalWidth, int originalHeight);
}
