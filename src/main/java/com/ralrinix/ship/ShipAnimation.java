/*
 * A ship sprite that also moves shape parts. Each update advances the base sprite and every part's
 * own sprite. It then applies each TRANSLATE step to the listed parts and to any weapons mounted
 * on them until that step's EndTime passes. The single-argument changeAnimation and reuse throw an
 * exception, so callers must use the overloads, which also replace the shape animations and reset
 * the timer.
 */
package com.ralrinix.ship;

import android.graphics.Canvas;

import com.ralrinix.IShipSprite;
import com.ralrinix.Misc;
import com.ralrinix.Point;
import com.ralrinix.SpriteAnimation;
import com.ralrinix.SpriteAnimationTemplate;
import com.ralrinix.items.Weapon;

import java.util.ArrayList;

public class ShipAnimation extends SpriteAnimation implements IShipSprite {

	private ShipAnimationType mType;
	private int mShapeAnimationTime;
	public ArrayList<ShapeComponentAnimationTemplate> mShapeAnimations;
	public ShapeComponent[] mShapes;

	public ShipAnimation(ShipAnimationType type, SpriteAnimationTemplate template, ArrayList<ShapeComponentAnimationTemplate> shapeAnimations, ShapeComponent[] shapes) {
		super(template);
		mType = type;
		mShapeAnimationTime = 0;
		mShapeAnimations = shapeAnimations;
		mShapes = shapes;
	}

	@Override
	public void changeAnimation(SpriteAnimationTemplate spriteAnimationTemplate) {
		throw new RuntimeException("Method changeAnimation is not a valid for inherited ShipAnimation class, use the overloaded method");
	}

	@Override
	public void changeAnimation(ShipAnimationType type, SpriteAnimationTemplate spriteAnimationTemplate, ArrayList<ShapeComponentAnimationTemplate> newAnimations) {
		// Resetting the timer to 0 makes the new shape motions start again from the beginning.
		super.changeAnimation(spriteAnimationTemplate);
		mType = type;
		mShapeAnimations = newAnimations;
		mShapeAnimationTime = 0;
	}

	@Override
	public boolean updateAnimation(float xSpeed, ItemSlot<Weapon>[] mWeapons) {
		// Only the base sprite's result is returned; the shape updates never change it.
		boolean result = super.updateAnimation();
		if (mShapes == null)
			return result;
		// The timer advances before the EndTime check. If RefreshTime equals the 40 ms the steps
		// assume, an EndTime of 400 allows moves at 40 through 400, which is ten steps.
		mShapeAnimationTime += Misc.RefreshTime;
		for (int i = 0; i < mShapes.length; i++) {
			if (mShapes[i].Animation != null) {
				mShapes[i].Animation.updateAnimation();
			}
		}
		// With no shape motions, part sprites still animate but nothing moves.
		if (mShapeAnimations == null)
			return result;
		int size = mShapeAnimations.size();
		int wepSize = mWeapons.length;
		for (int i = 0; i < size; i++) {
			ShapeComponentAnimationTemplate t = mShapeAnimations.get(i);
			for (int j = 0; j < t.Indices.length; j++) {
				// An expired template skips every one of its indices, so parts stop exactly where
				// the last step left them.
				if (mShapeAnimationTime > t.EndTime) {
					continue;
				}
				switch (t.Type) {
				case TRANSLATE:
					// Move the shape and any weapons mounted on it
					int shapeid = t.Indices[j];
					// Indices index mShapes directly and must be in range.
					mShapes[shapeid].moveLocBy(t.xStep, t.yStep);
					for (int k = 0; k < wepSize; k++) {
						// Weapons on the moved part shift by the same step by changing their
						// location Point in place. mWeapons must be non-null whenever shapes
						// exist.
						if (mWeapons[k].getShapeId() == shapeid) {
							Point p = mWeapons[k].getLocation();
							p.x += t.xStep;
							p.y += t.yStep;
						}
					}
					break;
				case CIRCULAR_TRANSLATE:
					// Circular motion is accepted but does nothing.
					break;
				}
			}
		}
		return result;
	}

	@Override
	public void draw(Canvas canvas, float x, float y, int degrees) {
		super.draw(canvas, x, y, degrees);
	}

	@Override
	public ShipAnimationType getType() {
		return mType;
	}

	public void reuse(ShipAnimationType type, SpriteAnimationTemplate template, ArrayList<ShapeComponentAnimationTemplate> shapeAnimations, ShapeComponent[] shapes) {
		// Sets the template field directly and calls init(), bypassing the blocked single-argument
		// reuse.
		mTemplate = template;
		init();
		mType = type;
		mShapeAnimationTime = 0;
		mShapeAnimations = shapeAnimations;
		mShapes = shapes;
	}

	@Override
	public void reuse(SpriteAnimationTemplate template) {
		throw new RuntimeException("This function cannot be used for ShipAnimation");
	}
}
