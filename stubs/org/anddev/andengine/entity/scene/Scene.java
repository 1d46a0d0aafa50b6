// Stand-in for AndEngine's Scene: numbered layers of entities, the update handlers that the
// engine's loop runs, and the touch listener. Nothing is drawn.
package org.anddev.andengine.entity.scene;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.input.touch.TouchEvent;

public class Scene {
	private final Layer[] mLayers;
	private final ArrayList<TimerHandler> mUpdateHandlers = new ArrayList<TimerHandler>();
	private IOnSceneTouchListener mOnSceneTouchListener;

	public Scene(final int pLayerCount) {
		this.mLayers = new Layer[pLayerCount];
		for(int i = 0; i < pLayerCount; i++) {
			this.mLayers[i] = new Layer();
		}
	}

	/** Nothing is drawn here, so there is no background to switch. */
	public void setBackgroundEnabled(final boolean pEnabled) {
	}

	public Layer getLayer(final int pIndex) {
		return this.mLayers[pIndex];
	}

	public void setOnSceneTouchListener(final IOnSceneTouchListener pListener) {
		this.mOnSceneTouchListener = pListener;
	}

	public IOnSceneTouchListener getOnSceneTouchListener() {
		return this.mOnSceneTouchListener;
	}

	public void registerUpdateHandler(final TimerHandler pHandler) {
		this.mUpdateHandlers.add(pHandler);
	}

	public void unregisterUpdateHandler(final TimerHandler pHandler) {
		this.mUpdateHandlers.remove(pHandler);
	}

	/** Runs each handler registered now; one unregistered by an earlier one in this pass is skipped. */
	public void onUpdate(final float pSecondsElapsed) {
		for(final TimerHandler handler : new ArrayList<TimerHandler>(this.mUpdateHandlers)) {
			if(this.mUpdateHandlers.contains(handler)) {
				handler.onUpdate(pSecondsElapsed);
			}
		}
	}

	public static class Layer {
		private final ArrayList<Entity> mEntities = new ArrayList<Entity>();

		public void addEntity(final Entity pEntity) {
			this.mEntities.add(pEntity);
		}

		/** A null entity, or one not in this layer, changes nothing. */
		public void removeEntity(final Entity pEntity) {
			this.mEntities.remove(pEntity);
		}

		/** Orders the entities by z-index; equal ones keep their order. */
		public void sortEntities() {
			Collections.sort(this.mEntities, new Comparator<Entity>() {
				@Override
				public int compare(final Entity pA, final Entity pB) {
					return Integer.compare(pA.getZIndex(), pB.getZIndex());
				}
			});
		}
	}

	public interface IOnSceneTouchListener {
		boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent);
	}
}
