// Stand-in for AndEngine's RenderSurfaceView: the view the layout places. It draws nothing and
// hands its touches to the engine.
package org.anddev.andengine.opengl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.anddev.andengine.engine.Engine;

public class RenderSurfaceView extends View {
	private Engine mEngine;

	public RenderSurfaceView(final Context pContext, final AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}

	public void setEngine(final Engine pEngine) {
		this.mEngine = pEngine;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent pEvent) {
		// True, so that the MOVE and UP of a gesture follow its DOWN.
		return this.mEngine == null || this.mEngine.onTouch(this, pEvent);
	}
}
