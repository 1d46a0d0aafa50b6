// Stand-in for AndEngine's RatioResolutionPolicy. The stand-in view fills its layout, and the
// engine scales each axis of a touch to the camera, so the ratio is not applied.
package org.anddev.andengine.engine.options.resolutionpolicy;

public class RatioResolutionPolicy {
	public RatioResolutionPolicy(final float pWidthRatio, final float pHeightRatio) {
	}
}
