/*
 * Describes one timed motion applied to a set of shape parts, given by index, while a ship
 * animation plays.
 */
package com.ralrinix.ship;

import com.ralrinix.Point;

public class ShapeComponentAnimationTemplate {
	public final ShapeComponentAnimationType Type;
	public final float EndTime;
	public final int[] Indices;
	public final ShipAnimationType Id;
	public final float xStep;
	public final float yStep;

	public ShapeComponentAnimationTemplate(ShipAnimationType id, ShapeComponentAnimationType type, int[] indices, Point loc, float time) {
		Type = type;
		EndTime = time;
		Indices = indices;
		Id = id;
		// Distance moved per 40 ms update step
		xStep = loc.x * 40.0f / time;
		yStep = loc.y * 40.0f / time;
	}

}
