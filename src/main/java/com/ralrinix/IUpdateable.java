package com.ralrinix;

/**
 * Methods required for any IUpdateable object
 * 
 *
 */
public interface IUpdateable 
{

	/**
	 * Called to update this object
	 * @return the state of this object after the update
	 */
	public boolean update();
}
