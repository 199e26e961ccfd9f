package com.symenia.ad;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

/**
 * Downloads an image without blocking the caller, then decodes it into a Texture on the render
 * thread and hands it to the listener. A failed download only logs.
 */
public class WebTexture {
	
	public WebTexture(final String url, final WebTextureListener listener) {
		Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);
		request.setUrl(url);
		Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
			@Override
			public void handleHttpResponse(Net.HttpResponse httpResponse) {
				final byte[] bytes = httpResponse.getResult();
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						Pixmap pixmap = new Pixmap(bytes, 0, bytes.length);
						Texture texture = new Texture(pixmap);
						listener.webTextureLoaded(texture, pixmap.getWidth(), pixmap.getHeight());
						pixmap.dispose();
					}
				});
			}
			
			@Override
			public void failed(Throwable t) {
				System.out.println("WebTexture: failed to download " + url + ": " + t.getMessage());
			}
			
			@Override
			public void cancelled() {
			}
		});
	}
}
