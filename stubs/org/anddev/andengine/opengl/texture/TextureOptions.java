// Stand-in for AndEngine's TextureOptions: the one filtering mode the game asks for.
package org.anddev.andengine.opengl.texture;

public class TextureOptions {
	public static final TextureOptions BILINEAR_PREMULTIPLYALPHA = new TextureOptions();
}
