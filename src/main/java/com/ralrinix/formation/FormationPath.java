/*
 * Base for paths that carry a ship from a start point toward a destination. Subclasses set
 * mTimeToFinish and move the ship on each setLocationOnShip call.
 */
package com.ralrinix.formation;

import com.ralrinix.Point;

public abstract class FormationPath implements IFormationPath{
	public Point mStart;
	public Point mActualDest;
	public FormationPathTemplateMove mTemplate;
	protected int mTimeToFinish;
	public FormationPath(Point src, Point dest,FormationPathTemplateMove template)
	{
		mStart = src;
		mActualDest = dest;
		mTemplate = template;
	}
	public int getTimeToFinish()
	{
		return mTimeToFinish;
	}
	public FormationPathTemplateMove getTemplate()
	{
		return mTemplate;
	}
	
	public abstract boolean setLocationOnShip(Point point, int time);
	public abstract float getSpeed();
	public abstract double getFacingAngle();
	public float getXVector()
	{
		// The vectors give the whole start-to-destination displacement, not the per-tick step.
		return mActualDest.x - mStart.x;
	}
	public float getYVector()
	{
		return mActualDest.y - mStart.y;
	}
}
