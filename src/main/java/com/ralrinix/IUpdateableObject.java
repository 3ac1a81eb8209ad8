package com.ralrinix;

import android.graphics.RectF;

import com.ralrinix.ship.AIShipType;
import com.ralrinix.ship.PlayerShip;
import com.ralrinix.ship.ShapeComponent;

/**
 * Methods required for any IUpdateableObject object
 * 
 *
 */
public interface IUpdateableObject extends IUpdateable
{
	/**
	 * @return true if the object has been updated
	 */
	public boolean hasUpdated ();
	/**
	 * Marks this object as not updated.
	 */
	public void setNotUpdated ();
	/**
	 * @return the X vector of this Object
	 */
	public float getXVector ();
	/**
	 * @return the Y vector of this Object
	 */
	public float getYVector ();
	/**
	 * @return the speed of this object
	 */
	public float getSpeed ();
	/**
	 * @return true if this object is dead
	 */
	public boolean isDead();
	/**
	 * Cause damage to this object.
	 * @param amount - the amount of damage requested to cause
	 * @param sender - the object that caused this damage
	 */
	public void damage (int amount, PlayerShip sender);
	public ShapeComponent[] getShape();
	public int projectTimeSteps(float[] AStartingPositions, final float[] AStartingVectors, RectF ABounds, int ATimeSteps);
	public RectF getBounds();
	public AIShipType getAIShipType();
	/**
	 * Damage this object deals to the given ship, the counterpart of damage(), which applies
	 * damage it receives.
	 */
	public int getDamage(PlayerShip ps);
	public int getTeamNumber();
	/**
	 * Returns the absolute position as a Point rather than separate coordinates.
	 */
	public Point getAbsolutePoint();
}
