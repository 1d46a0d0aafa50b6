// Stand-in for AndEngine's FontManager: keeps the fonts handed to it for loading.
package org.anddev.andengine.opengl.font;

import java.util.ArrayList;

public class FontManager {
	private final ArrayList<Font> mFontsToBeLoaded = new ArrayList<Font>();

	public void loadFont(final Font pFont) {
		this.mFontsToBeLoaded.add(pFont);
	}
}
