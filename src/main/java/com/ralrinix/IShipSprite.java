/*
 * Contract for an animated ship sprite: callers switch its animation type with changeAnimation,
 * advance it by elapsed time along with the ship's turret slots through updateAnimation, query its
 * frame state, and draw it at a position with an alpha.
 */
package com.ralrinix;

import android.graphics.Canvas;

import com.ralrinix.items.Weapon;
import com.ralrinix.ship.ItemSlot;
import com.ralrinix.ship.ShapeComponentAnimationTemplate;
import com.ralrinix.ship.ShipAnimationType;

import java.util.ArrayList;

public interface IShipSprite {

	public boolean hasFinished();

	public boolean isOnLastFrame();

	public boolean isAboutToFinish();

	public void draw(final Canvas canvas, final float x, final float y, int alpha);

	public void draw(final Canvas canvas, final Point mTemp, int alpha);

	public void changeAnimation(ShipAnimationType ship_explode,
			SpriteAnimationTemplate ASpeedTemplates,
			ArrayList<ShapeComponentAnimationTemplate> AAnimations);

	public boolean updateAnimation(final float elapsed,
			ItemSlot<Weapon>[] ATurrets);

	public abstract ShipAnimationType getType();

}
