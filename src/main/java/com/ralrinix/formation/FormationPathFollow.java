/*
 * Holds a ship at a fixed offset from another ship on each tick instead of following a precomputed
 * route. Speed and vectors come from the followed ship, and reuse points an existing instance at a
 * new ship and offset.
 */
package com.ralrinix.formation;

import com.ralrinix.Point;
import com.ralrinix.ship.Ship;

public class FormationPathFollow implements IFormationPath {
	public Ship mFollowShip;
	protected float offsetx,offsety;
	public  FormationPathTemplateFollow mTemplate;
	public FormationPathFollow(Ship ship, float x, float y, FormationPathTemplateFollow template)
	{
		mFollowShip = ship;
		offsetx = x;
		offsety = y;
		mTemplate = template;
	}
	@Override
	public int getTimeToFinish() {
		// just return the move time as we wont know when it finsihes.
		return mTemplate.mTimeToFinish;
	}
	public void reuse(Ship ship, float x, float y, FormationPathTemplateFollow template)
	{
		mFollowShip = ship;
		offsetx = x;
		offsety =y;
		mTemplate=template;
	}

	@Override
	public boolean setLocationOnShip(Point p, int time) {
		Point followShipLoc = mFollowShip.getAbsolutePoint();
		p.x= followShipLoc.x + offsetx;
		p.y= followShipLoc.y + offsety;
		// With no route of its own, the path ends only when time exceeds the follow template's
		// finish time.
		return time>mTemplate.getTimeToFinish();
	}

	@Override
	public float getSpeed() {
		// note this is just the speed that the follow ship is travelling 
		return mFollowShip.getSpeed();
	}

	@Override
	public double getFacingAngle() {
		// A follow path always reports a facing of 0.
		return 0;
	}
	@Override
	public FormationPathTemplateMove getTemplate() {
		// No move template exists for a follow path, so callers get null.
		return null;
	}
	@Override
	public float getXVector() {
		return mFollowShip.getXVector();
	}
	@Override
	public float getYVector() {
		return mFollowShip.getYVector();
	}

}
