// Stand-in for AndEngine's Text: a string in a font and colour, measured with the font.
package org.anddev.andengine.entity.text;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.util.HorizontalAlign;

public class Text extends Entity {
	private final Font mFont;
	private final HorizontalAlign mHorizontalAlign;
	protected String mText;
	private float mRed = 1;
	private float mGreen = 1;
	private float mBlue = 1;

	public Text(final float pX, final float pY, final Font pFont, final String pText) {
		this(pX, pY, pFont, pText, HorizontalAlign.LEFT);
	}

	public Text(final float pX, final float pY, final Font pFont, final String pText, final HorizontalAlign pHorizontalAlign) {
		super(pX, pY);
		this.mFont = pFont;
		this.mText = pText;
		this.mHorizontalAlign = pHorizontalAlign;
	}

	public String getText() {
		return this.mText;
	}

	public float getWidth() {
		return this.mFont.getStringWidth(this.mText);
	}

	/**
	 * Always one line high here, while AndEngine's Text adds a line height and gap for each
	 * newline-separated line.
	 */
	public float getHeight() {
		return this.mFont.getLineHeight();
	}

	public void setColor(final float pRed, final float pGreen, final float pBlue) {
		this.mRed = pRed;
		this.mGreen = pGreen;
		this.mBlue = pBlue;
	}
}
