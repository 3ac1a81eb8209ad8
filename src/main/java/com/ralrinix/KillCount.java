package com.ralrinix;

/**
 * Used as a pass by reference int 
 * 
 *
 */
public class KillCount 
{
	/**
	 * Mutable field, so every holder of one instance sees the same count.
	 */
	protected int mCount = 0;
}
