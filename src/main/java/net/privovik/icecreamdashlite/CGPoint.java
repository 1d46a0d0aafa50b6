/*
 * Holds two package-private float fields, with no methods or constructor logic.
 */
package net.privovik.icecreamdashlite;

public class CGPoint {
	float x;
	float y;
}
