/*
 * A live part of a ship's shape. It pairs a shared template, which holds a base location and edge
 * offsets, with its own offset Loc that animations move. Every position getter adds Loc to the
 * template's BaseLoc. reuse lets a pooled instance take on a new template.
 */
package com.ralrinix.ship;

import com.ralrinix.DataStore;
import com.ralrinix.Point;
import com.ralrinix.SpriteAnimation;

public class ShapeComponent {
	private ShapeComponentTemplate Template;
	private Point Loc;

	public ShapeComponent(ShapeComponentTemplate template, SpriteAnimation draw, DataStore datastore) {
		Template = template;
		// The animation offset starts at zero, so a new part sits exactly at its template's base
		// location.
		Loc = datastore.getPoint(0, 0);
		Animation = draw;
	}

	public boolean isInvincible() {
		return Template.Invincible;
	}

	public SpriteAnimation Animation;

	public void moveLocBy(float x, float y) {
		Loc.x += x;
		Loc.y += y;
	}

	public float getX() {
		return Loc.x + Template.BaseLoc.x;
	}

	public float getY() {
		return Loc.y + Template.BaseLoc.y;
	}

	public float getLeft() {
		// With Loc.x 5, BaseLoc.x 10 and left -4, the left edge is at 11.
		return Loc.x + Template.BaseLoc.x + Template.left;
	}

	public float getRight() {
		return Loc.x + Template.BaseLoc.x + Template.right;
	}

	public float getTop() {
		return Loc.y + Template.BaseLoc.y + Template.top;
	}

	public float getBot() {
		return Loc.y + Template.BaseLoc.y + Template.bottom;
	}

	/**
	 * Resets the existing Point in place instead of fetching a new one. It gets a fresh sprite
	 * animation, or none when the template has no Draw.
	 */
	public void reuse(ShapeComponentTemplate template, DataStore dataStore) {
		Template = template;
		Loc.x = 0;
		Loc.y = 0;
		if (template.Draw != null) {
			Animation = dataStore.getSpriteAnimation(template.Draw);
		} else {
			Animation = null;
		}
	}
}
