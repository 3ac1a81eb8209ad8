/*
 * Moves a projectile in a straight line along a heading fixed toward its target when it is
 * constructed or reused, and draws it as a dot with a short trailing line. The unit direction is
 * computed once; updateLocation advances along it by mCurrentSpeed and remembers the previous
 * position for draw. projectTimeSteps repeats the same motion ahead of time to test overlap with a
 * ship's predicted positions.
 */
package com.ralrinix.projectile;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.ralrinix.Misc;
import com.ralrinix.Point;
import com.ralrinix.Team;
import com.ralrinix.grid.GameSpace;
import com.ralrinix.ship.Ship;

public class TracerProjectile extends MovingProjectile {

	/**
	 * These are the unit direction components, cos and sin of the heading; a heading of 0 gives
	 * (1,0).
	 */
	private float mXStep;
	private float mYStep;
	/**
	 * These hold the location before the latest updateLocation, which draw uses to place the tail.
	 */
	private float mLastX;
	private float mLastY;
	
	public TracerProjectile(ProjectileTemplate template, Team firingTeam, Ship firingShip,
			Point startingPoint, Point targetPoint) {
		super(template, firingTeam, firingShip, startingPoint, targetPoint);
		
		double angle = Misc.angleBetween2Points(mCurrentLoc, mTargetPoint);
		
		mXStep = (float) Math.cos(angle);
		mYStep = (float) Math.sin(angle);
		
		mLastX = mCurrentLoc.x;
		mLastY = mCurrentLoc.y;
	}
	
	@Override
	public float getXVector(){
		return (mXStep * mCurrentSpeed);
	}
	
	@Override
	public float getYVector(){
		return (mYStep * mCurrentSpeed);
	}
	
	@Override
	public float getSpeed() {
		return mCurrentSpeed;
	}

	/**
	 * The result is the template's full damage at the first projected step where the projectile's
	 * bounds, offset to its position, overlap the ship's bounds, offset by x[i] and y[i];
	 * otherwise it is 0. Only the projection moves; mCurrentLoc stays unchanged.
	 */
	@Override
	public int projectTimeSteps(float[] x, float[] y, RectF bounds,
			int timesteps) {
		int damage = 0;
		
		float cx = mCurrentLoc.x;
		float cy = mCurrentLoc.y;
		
		// Each projected step moves mCurrentSpeed units along the heading, as update does. x and y
		// need at least timesteps entries.
		for (int i = 0; i < timesteps; i++){
			cx += mXStep * mCurrentSpeed;
			cy += mYStep * mCurrentSpeed;
			
			float projMinX = mTemplate.mBounds.left + cx;
			float projMinY = mTemplate.mBounds.top + cy;
			float projMaxX = mTemplate.mBounds.right + cx;
			float projMaxY = mTemplate.mBounds.bottom + cy;
			
			float shipMinX = bounds.left + x[i];
			float shipMinY = bounds.top + y[i];
			float shipMaxX = bounds.right + x[i];
			float shipMaxY = bounds.bottom + y[i];
			
			// The comparisons are strict, so boxes that only share an edge do not count as a hit.
			if (shipMinX < projMaxX &&
					shipMaxX > projMinX &&
					shipMinY < projMaxY &&
					shipMaxY > projMinY){
				damage = mTemplate.mDamage;
				break;
			}
		}
		
		return damage;
	}

	@Override
	protected void updateLocation() {
		mLastX = mCurrentLoc.x;
		mLastY = mCurrentLoc.y;
		
		mCurrentLoc.x += (mXStep * mCurrentSpeed);
		mCurrentLoc.y += (mYStep * mCurrentSpeed);
	}
	
	@Override
	public void draw(Canvas canvas){
		Paint p = mTemplate.getPaint();
		
		float currX = GameSpace.gameXCoodToScreen(mCurrentLoc.x);
		float currY = GameSpace.gameYCoodToScreen(mCurrentLoc.y);
		
		// The tail starts half a step past the previous location; for example, last x 0, step 1
		// and speed 10 draw from 5 to 10, before mapping to the screen.
		float lastX = GameSpace.gameXCoodToScreen(mLastX + (mXStep * 0.5f * mCurrentSpeed));
		float lastY = GameSpace.gameYCoodToScreen(mLastY + (mYStep * 0.5f * mCurrentSpeed));
		
		// point
		canvas.drawCircle(currX, currY,
				2, p);
		
		// tracer line
		canvas.drawLine(lastX, lastY,
				currX, currY, p);
	}

	@Override
	public boolean updateAnimation() {
		// tracers aren't animated
		return false;
	}

	@Override
	public Projectile reuseProjectile(ProjectileTemplate template,
			Team firingTeam, Ship firingShip, Point startingPoint, Point target) {
		init(template, firingTeam, firingShip, target, startingPoint);
		
		// The heading is recomputed because a reused object may be aimed at a different target.
		double angle = Misc.angleBetween2Points(mCurrentLoc, mTargetPoint);
		
		mXStep = (float) Math.cos(angle);
		mYStep = (float) Math.sin(angle);
		
		mLastX = mCurrentLoc.x;
		mLastY = mCurrentLoc.y;
		
		return this;
	}

}
