package com.ralrinix;

import android.graphics.Canvas;

/**
 * Methods required for any object that can be drawn
 * 
 *
 */
public interface IDrawable 
{
	/**
	 * Draws the object to the specified Canvas.
	 * @param c - the Canvas to draw this object on
	 */
	public void draw (Canvas c);
	/**
	 * Advances the object's animation and returns a boolean state.
	 */
	public boolean updateAnimation();
}
