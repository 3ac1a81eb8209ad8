package com.ralrinix;

/**
 * An enumeration that describes how current objectives should be drawn.
 * 
 *
 */
public enum DisplayOrders 
{
	/**
	 * All current objectives are displayed
	 */
	ALL,
	/**
	 * Only those objectives that force the current mode are displayed. This
	 * only really makes sense in single player mode.
	 */
	FORCED,
	/**
	 * No objectives are displayed.
	 */
	NONE
}
