package com.ralrinix.formation;

import com.ralrinix.Point;

/**
 * Runtime path built from a move template. Unlike the template's long getTimeToFinish, its time is
 * an int in milliseconds.
 */
public interface IFormationPath
{
	/**
	 * set the location of this ship relative to this ship, returning a Boolean on whether this path could be constructed.
	 */
	boolean setLocationOnShip(Point p, int index);

	/**
	 * get the time in milliseconds needed to complete this formation
	 */
	int getTimeToFinish();

	/**
	 * get the vector on the x axis for a ship moving at this speed.
	 */
	public float getXVector();

	/**
	 * get the vector on the y axis for a ship moving at this speed.
	 */
	public float getYVector();

	/**
	 * get the speed of this ship
	 */
	public float getSpeed();

	/**
	 * get the direction faced by this ship in order to acheive this formation. Returns the angle in radians
	 */
	public double getFacingAngle();

	public FormationPathTemplateMove getTemplate();
}
