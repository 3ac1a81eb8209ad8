/*
 * The rectangle for one shape part. Its inherited edges are offsets from BaseLoc, and it adds an
 * invincibility flag and an optional sprite template. createInstance builds the live
 * ShapeComponent for it.
 */
package com.ralrinix.ship;

import android.graphics.RectF;

import com.ralrinix.DataStore;
import com.ralrinix.Point;
import com.ralrinix.SpriteAnimationTemplate;

public class ShapeComponentTemplate extends RectF {
	public final boolean Invincible;
	public final Point BaseLoc;
	public final SpriteAnimationTemplate Draw;

	public ShapeComponentTemplate(boolean invincible, SpriteAnimationTemplate template, float left, float top, float right, float bottom, Point p) {
		super(left, top, right, bottom);
		BaseLoc = p;
		Invincible = invincible;
		Draw = template;
	}

	public ShapeComponentTemplate(boolean invincible, SpriteAnimationTemplate template, RectF rect, Point p) {
		super(rect);
		BaseLoc = p;
		Invincible = invincible;
		Draw = template;
	}

	/**
	 * BaseLoc is cloned so a copy can be repositioned on its own, while the sprite template is
	 * shared.
	 */
	public ShapeComponentTemplate(ShapeComponentTemplate shape) {
		super(shape);
		BaseLoc = shape.BaseLoc.clone();
		Invincible = shape.Invincible;
		Draw = shape.Draw;
	}

	/**
	 * Each call gets its own sprite animation from the datastore, or none when Draw is null.
	 */
	public ShapeComponent createInstance(DataStore datastore) {
		if (Draw != null) {
			return new ShapeComponent(this, datastore.getSpriteAnimation(Draw), datastore);
		} else {
			return new ShapeComponent(this, null, datastore);
		}
	}
}
