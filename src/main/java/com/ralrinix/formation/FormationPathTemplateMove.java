package com.ralrinix.formation;

import android.util.Log;

import com.ralrinix.DataStore;
import com.ralrinix.Misc;
import com.ralrinix.Point;
import com.ralrinix.grid.GameSpace;

/**
 * Move order. mDest is an offset from the ship's start, or null to exit at a random point on the
 * gamespace border.
 */
public class FormationPathTemplateMove implements IFormationOrderTemplate
{
	private Point mDest;
	private Point mCircleOrigin;
	private float mAngleToMoveBy;
	private float mTime;
	private final boolean mTimeIsSpeed;
	private float mRadius;

	/**
	 * the angle by which to start the path - only important for circular paths, this is set within the constructor.
	 */
	public final float mStartingAngle;
	public final FormationMoveType MoveType;

	public FormationPathTemplateMove(Point dest, FormationMoveType movetype, float angletomove, float t, boolean timeisspeed)
	{
		mDest = dest;
		MoveType = movetype;
		// Stored in radians, although the constructor argument and the circle maths below use
		// degrees.
		mAngleToMoveBy = (float)Math.toRadians(angletomove);

		mTime = t;

		mTimeIsSpeed = timeisspeed;

		switch (MoveType)
		{
		case ANTICLOCKWISE:
		case CLOCKWISE:
			if (mDest == null)
			{
				Log.e("Error constructing formation template", "Cannot have random exit for circular paths");
				// A circular path with no destination leaves the radius at 0 and the circle origin
				// null.
				mStartingAngle = 0;
			}
			else
			{
				double halfdist = 0.5 * Misc.distanceBetween2Points(Point.Origin, mDest);
				double angleto2rads = Math.toRadians(angletomove * 0.5);

				// A chord of length 2*halfdist spanning the turn angle has radius halfdist /
				// sin(angle/2). For example, dest (6,8) at 60 degrees gives halfdist 5 and radius
				// 5 / 0.5 = 10.
				double radius = halfdist / Math.sin(angleto2rads);

				mRadius = (float)radius;
				// The centre is first placed as if the destination lay on the x axis, with a
				// positive y for clockwise and a negative y for anticlockwise. It lies
				// radius * cos(angle/2) from the chord's midpoint.
				if (MoveType == FormationMoveType.CLOCKWISE) mCircleOrigin = new Point(halfdist, radius * Math.cos(angleto2rads));
				else
					mCircleOrigin = new Point(halfdist, -(radius * Math.cos(angleto2rads)));

				// rotate this origin point by an angle -(angle between points)
				double x = mCircleOrigin.x;
				double y = mCircleOrigin.y;
				double angle = -1 * (float)Misc.angleBetween2Points(Point.Origin, mDest);

				mCircleOrigin.x = (float)(x * Math.cos(angle) + y * Math.sin(angle));
				mCircleOrigin.y = (float)(y * Math.cos(angle) - x * Math.sin(angle));

				// now, we need to save the starting angle!
				mStartingAngle = (float)Misc.angleBetween2Points(mCircleOrigin, Point.Origin);
			}
			break;
		default:
			mStartingAngle = 0;
			break;
		}

	}

	@Override
	public FormationPathType getType()
	{
		return FormationPathType.Move;
	}

	@Override
	public long getTimeToFinish()
	{
		// Here mTime is a speed in distance per 40 ms tick, as in the straight path, so mTime 2
		// and dest (3,4) give round(5 / 2) = 3 ticks, 120 ms.
		if (mTimeIsSpeed)
		{
			if (mDest == null)
			{
				// a random destination gives no fixed distance, so no time can be calculated.
				return 0;
			}
			else
			{
				double dist = Misc.distanceBetween2Points(Point.Origin, mDest);
				return Math.round(dist / mTime) * Misc.RefreshTime;
			}
		}
		else
		{
			return Math.round(mTime);
		}
	}

	public FormationPath createInstance(DataStore datastore, Point src, boolean reversehorpaths, float speedmodifier, int rotation)
	{
		Point dest;
		if (mDest == null)
		{
			// if this is null, then a random destination should be set given this.

			int rand = datastore.Random.nextInt(4);
			// Picks the exit edge: 0 is the y = 0 edge, 1 the x = 0 edge, 2 the right edge and 3
			// the bottom edge.
			switch (rand)
			{
				case 0:
					int exitX = datastore.Random.nextInt(Math.round(GameSpace.GameSpaceSize.right));
					dest = datastore.getPoint(exitX, 0);
					break;
				case 1:
					int exitY = datastore.Random.nextInt(Math.round(GameSpace.GameSpaceSize.bottom));
					dest = datastore.getPoint(0, exitY);
					break;
				case 2:
					exitY = datastore.Random.nextInt(Math.round(GameSpace.GameSpaceSize.bottom));
					dest = datastore.getPoint(GameSpace.GameSpaceSize.right, exitY);
					break;
				case 3:
					exitX = datastore.Random.nextInt(Math.round(GameSpace.GameSpaceSize.right));
					dest = datastore.getPoint(exitX, GameSpace.GameSpaceSize.bottom);
					break;
				default:
					Log.e("error in creating template", "invalid side of the gamespace border - value was: " + String.valueOf(rand));
					return null;
			}
		}
		else
		{
			if (rotation == 0)
			{
				// therefore these can use simple mathematics:
				if (reversehorpaths) dest = datastore.getPoint(src.x - mDest.x, src.y + mDest.y);
				else
					dest = datastore.getPoint(src.x + mDest.x, src.y + mDest.y);
			}
			else
			{
				// we need to rotate this point:
				double anglerads = Math.toRadians(rotation);
				// use vector calculations
				double magnitude = Math.sqrt(mDest.x * mDest.x + mDest.y * mDest.y);
				// Only the length of mDest is kept, and the direction comes from the rotation
				// measured from the +y axis. For example, mDest (3,4) rotated 90 degrees gives
				// offset (5, 0).
				if (reversehorpaths) dest = datastore.getPoint(src.x - (Math.sin(anglerads) * magnitude),
						src.y + (Math.cos(anglerads) * magnitude));
				else
					dest = datastore.getPoint(src.x + (Math.sin(anglerads) * magnitude), src.y + (Math.cos(anglerads) * magnitude));
			}
		}

		FormationPath f;
		// Unknown move types log an error and fall back to a straight path.
		switch (MoveType)
		{
		case ANTICLOCKWISE:
		case CLOCKWISE:
			f = datastore.getFormationPathCircle(src, dest, this, reversehorpaths, speedmodifier);
			break;
		case STRAIGHT:
			f = datastore.getFormationPathStraight(src, dest, this, speedmodifier);
			break;
		default:
			Log.e("Formation Path", "Unrecognised path type.");
			f = datastore.getFormationPathStraight(src, dest, this, speedmodifier);
			break;
		}
		return f;
	}

	public float getAngleToMoveBy()
	{
		return mAngleToMoveBy;
	}

	public Point getCircleOrigin()
	{
		return mCircleOrigin;
	}

	public Point getDest()
	{
		return mDest;
	}

	public FormationMoveType getMoveType()
	{
		return MoveType;
	}

	public float getRadius()
	{
		return mRadius;
	}

	public float getTime()
	{
		return mTime;
	}

	public boolean isTimeIsSpeed()
	{
		return mTimeIsSpeed;
	}
}
