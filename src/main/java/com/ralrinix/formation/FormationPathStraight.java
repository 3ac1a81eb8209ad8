/*
 * Moves a ship in a straight line by adding a fixed step on each tick. When the template's time
 * stands for speed, init works out the tick count from the distance, and the path finishes when
 * the ship crosses the destination. Otherwise the move is spread over the template's time and ends
 * by elapsed time.
 */
package com.ralrinix.formation;

import android.util.FloatMath;

import com.ralrinix.Misc;
import com.ralrinix.Point;

public class FormationPathStraight extends FormationPath {
	protected float xStep;
	protected float yStep;
	protected float mSpeed;
	public FormationPathStraight(Point src, Point dest, FormationPathTemplateMove template,float speedmodifier) {
		super(src, dest,template);
		init(src, dest,template,speedmodifier);
	}
	
	public void reuse(Point src, Point dest, FormationPathTemplateMove template,float speedmodifier)
	{
		mStart = src;
		mActualDest = dest;
		mTemplate = template;
		init(src, dest,template,speedmodifier);
	}
	private void init(Point src, Point dest,FormationPathTemplateMove template,float speedmodifier)
	{
		// get cleverer this could produce a divide by zero exception
		if(mTemplate.isTimeIsSpeed())
		{
			float xdx=mActualDest.x - mStart.x;
			float ydy= mActualDest.y - mStart.y;
			float distance = FloatMath.sqrt((xdx*xdx)+(ydy* ydy));
			// multiply by speedmodifier as it takes less time to traverse the same distance if we speed up.
			float ticksRequired =distance /(template.getTime()*speedmodifier);
			int ticksRequiredi = Math.round(ticksRequired);
			mTimeToFinish =(ticksRequiredi*Misc.RefreshTime);
			// The steps use the unrounded tick count, so the whole distance is split evenly.
			xStep = ((mActualDest.x - mStart.x))/ ticksRequired;
			yStep = ((mActualDest.y - mStart.y))/ ticksRequired;
			//calculate the speed for motion purposes if time is variable.
			mSpeed = (template.getTime()*speedmodifier); 
		}
		else
		{
			mTimeToFinish = Math.round(mTemplate.getTime()/speedmodifier);
			// Steps are per 40 ms tick, so a move of 200 units over 1000 ms gives 25 ticks of 8
			// units each.
			xStep = ((mActualDest.x - mStart.x) * 40.0F)/mTimeToFinish;
			yStep = ((mActualDest.y- mStart.y) * 40.0F)/mTimeToFinish;
			float xSquared=xStep*xStep;
			float ySquared= yStep*yStep;
			mSpeed =	(FloatMath.sqrt((xSquared)+(ySquared)));
		}
	}
	@Override
	public boolean setLocationOnShip(Point shipLocationToSet,int time)
	{
		// The step is added to whatever position the ship already has, so the path assumes the
		// ship starts at mStart.
		shipLocationToSet.x += xStep;
		shipLocationToSet.y += yStep;
		if(mTemplate.isTimeIsSpeed())
		{
			float lastStep = shipLocationToSet.x - xStep;
			float ylastStep= shipLocationToSet.y - yStep;
			// The path is done when, on either axis, the destination lies between the previous and
			// the new position, which means this step reached or crossed it.
			if(
				(mActualDest.x >= shipLocationToSet.x && mActualDest.x< lastStep)
				|| (mActualDest.x <= shipLocationToSet.x && mActualDest.x > lastStep)
				|| (mActualDest.y >= shipLocationToSet.y && mActualDest.y< ylastStep)
				|| (mActualDest.y <= shipLocationToSet.y && mActualDest.y > ylastStep))
			{
				return true;
			}
			return false;
		}
		if(time>=mTimeToFinish)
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
		// The facing is the direction of the per-tick step.
		return (Math.atan2(yStep, xStep));
	}

}
