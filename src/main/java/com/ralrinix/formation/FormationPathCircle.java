/*
 * Moves a ship around a circle whose centre is the template origin offset from the start point,
 * changing the angle by a fixed step on every call. init works out the duration, the per-tick
 * angle step, the start angle and the speed. reuse runs init again with new points so an instance
 * can be recycled. Horizontal reversal mirrors both the centre's x offset and the start angle.
 */
package com.ralrinix.formation;

import android.util.FloatMath;
import android.util.Log;

import com.ralrinix.Point;

public class FormationPathCircle extends FormationPath {
	protected float mSpeed;
	protected Point mActualCircleOrigin;
	protected float angleStep;
	protected float lastAngle;
	protected boolean mReverseHor;
	public FormationPathCircle(Point src, Point dest,FormationPathTemplateMove template, boolean reverseHorMove,float speedmodifier, Point sparepoint)
	{
		super(src, dest, template);
		// init writes the centre into the spare point and keeps it, so the caller's point object
		// becomes the circle centre.
		init(src, dest, template, reverseHorMove,speedmodifier, sparepoint);
	
	}

	public void reuse(Point src, Point dest, FormationPathTemplateMove template, boolean reverseHorMove,float speedmodifier)
	{
		mStart = src;
		mActualDest = dest;
		mTemplate = template;
		// The current centre object is passed as the spare point and is overwritten in place.
		init(src, dest, template, reverseHorMove,speedmodifier,mActualCircleOrigin);
	}
	
	private void init(Point src, Point dest,FormationPathTemplateMove formationTemplate, boolean reverseHorMove,float speedModifier,Point sparepoint)
	{
		mReverseHor = reverseHorMove;
		if(mTemplate.isTimeIsSpeed()) throw new RuntimeException("Cannot overload the time as speed for a circular path");
		
		// The duration in ms shrinks with speed, so a time of 2000 at modifier 2 gives 1000.
		mTimeToFinish = Math.round(mTemplate.getTime()/(speedModifier));
		// angle to move by on each 40 ms tick
		float timeoverone = 1/ mTemplate.getTime();
		// This is the template angle spread over its time in 40 ms ticks, so an angle of π over
		// 2000 ms gives about 0.063 radians per tick at modifier 1.
		float amountToMove = mTemplate.getAngleToMoveBy()*speedModifier* 40.0F*timeoverone;
		if(reverseHorMove)
		{
			sparepoint.x= -mTemplate.getCircleOrigin().x + src.x;
			sparepoint.y= mTemplate.getCircleOrigin().y+ src.y; 
			mActualCircleOrigin = sparepoint;
			// Adding 2π minus the amount turns the angle the opposite way, modulo a full turn.
			angleStep = (float) ((2*Math.PI) -amountToMove);
			// The start angle is mirrored across the vertical axis as π minus it, plus 2π for
			// angles of π or more, so π/4 becomes 3π/4.
			if(formationTemplate.mStartingAngle < Math.PI)
			{
				lastAngle =  (float) (Math.PI - formationTemplate.mStartingAngle);
			}
			else
			{
				lastAngle =  (float) (3*Math.PI - formationTemplate.mStartingAngle);
			}
		}
		else
		{
			sparepoint.x= mTemplate.getCircleOrigin().x + src.x;
			sparepoint.y= mTemplate.getCircleOrigin().y+ src.y; 
			mActualCircleOrigin = sparepoint;
			angleStep = (amountToMove);
			lastAngle =  formationTemplate.mStartingAngle;
		}
		
		float xdx= mActualDest.x - mActualCircleOrigin.x;
		float ydy= mActualDest.y - mActualCircleOrigin.y;
		// The speed is the destination's distance from the centre per ms of template time, scaled
		// by the modifier.
		mSpeed = (FloatMath.sqrt((xdx*xdx) + (ydy*ydy)))* timeoverone * speedModifier;
	}
	
	public boolean setLocationOnShip(Point shipLocationToSet, int time) {
		switch(mTemplate.getMoveType())
		{
			case CLOCKWISE:
			case ANTICLOCKWISE:
				// The angle moves before the position is set, so the first call already places the
				// ship one step past the start angle.
				if(mTemplate.getMoveType()==FormationMoveType.ANTICLOCKWISE)
				{
					lastAngle -= angleStep;
				}
				else{
					lastAngle += angleStep;
				}
				shipLocationToSet.x = (float)(mActualCircleOrigin.x +(mTemplate.getRadius() * Math.cos(lastAngle))) ;
				shipLocationToSet.y = (float)(mActualCircleOrigin.y +(mTemplate.getRadius() * Math.sin(lastAngle))) ;
				break;
			default:
				Log.e("Formation Path","Unrecognised path type expected a circular one.");
				return true;
		}
		// The position is still updated on the call that finishes, and finishing needs time to
		// exceed mTimeToFinish strictly.
		if(time>mTimeToFinish)
		{
			return true;
		}
		return false;
	}

	@Override
	public float getSpeed() {
		return mSpeed;
	}

	@Override
	public double getFacingAngle() {
		// The facing is the tangent: 90 degrees behind the angle when it effectively decreases,
		// and 90 degrees ahead otherwise.
		if((mTemplate.getMoveType()==FormationMoveType.ANTICLOCKWISE && !mReverseHor) || (mTemplate.getMoveType()==FormationMoveType.CLOCKWISE && mReverseHor))
		{
			return lastAngle - ((Math.PI/ 2));
		}
		return lastAngle +  (Math.PI/ 2);
	}

}
