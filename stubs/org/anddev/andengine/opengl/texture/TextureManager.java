// Stand-in for AndEngine's TextureManager: keeps the textures handed to it for loading.
package org.anddev.andengine.opengl.texture;

import java.util.ArrayList;
import java.util.Collections;

public class TextureManager {
	private final ArrayList<Texture> mTexturesToBeLoaded = new ArrayList<Texture>();

	public void loadTexture(final Texture pTexture) {
		this.mTexturesToBeLoaded.add(pTexture);
	}

	public void loadTextures(final Texture... pTextures) {
		Collections.addAll(this.mTexturesToBeLoaded, pTextures);
	}
}
