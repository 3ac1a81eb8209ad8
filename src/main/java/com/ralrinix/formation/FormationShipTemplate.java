/*
 * Holds one ship's start data; FormationTemplate offsets mPoint by the first path's destination,
 * mirroring x from the game space's right edge when reversed.
 */
package com.ralrinix.formation;

import com.ralrinix.Point;

/**
 * A class which indicates a ships initial locations.
 */
public class FormationShipTemplate
{
	public final Point mPoint;
	public final int mDelay;
	public final int mRotate;
	protected final boolean mReverseHorizontal;

	public FormationShipTemplate(Point point, int delay, int rotate, boolean reversehorizontal)
	{
		mReverseHorizontal = reversehorizontal;
		mDelay = delay;
		mPoint = point;
		mRotate = rotate;
	}
}
