package com.ralrinix.projectile;

import android.graphics.Paint;
import android.graphics.RectF;

import com.ralrinix.DataStore;
import com.ralrinix.SpriteAnimationTemplate;
import com.ralrinix.items.Weapon;
import com.ralrinix.ship.ShapeComponentTemplate;
import com.ralrinix.ship.Ship;
import com.ralrinix.sound.ProjectileSoundProperties;

/*
 * A projectileTemplate that has NULL paint
 * must be either:
 * BASIC
 * BASIC_SPLASH
 * BASIC_STRAIGHT
 * SPAWN
 * SPAWN_STRAIGHT
 * HOMING
 * HOMING_SPLASH
 */
public class NonPaintProjectileTemplate extends ProjectileTemplate {

	public NonPaintProjectileTemplate(String name,
													ProjectileType type,
													SpriteAnimationTemplate impact,
													SpriteAnimationTemplate expire,
													DebuffTemplate debuff,
													int damage,
													float shieldSteal,
													int frames,
													int color,
													float width,
													StageTemplate[] stages,
													ShapeComponentTemplate[] shapes,
													RectF bounds,
													ProjectileSoundProperties soundProperties) {
		super(name,
					type,
					impact,
					expire,
					debuff,
					damage,
					shieldSteal,
					frames,
					color,
					width,
					stages,
					shapes,
					bounds,
					soundProperties);
	}

	@Override
	public void launch(Weapon firingWeapon, Ship target) {
		DataStore dataStore = firingWeapon.mOwningShip.mDatastore;

		// Types needing paint fall through to default and throw, since this template has no paint.
		switch(Type) {
		case BASIC:
		case BASIC_SPLASH:
		case SPAWN:
			// With a target, the projectile aims at a target point from getShipTargetPoint.
			// Without one, it flies to the default point in its initial direction.
			if(target != null) { // create a moving projectile that targets the ship
				dataStore.addNewProjectile(this,
																	firingWeapon,
																	getShipTargetPoint(firingWeapon, target));
			} else { // create a basic projectile that goes as far as possible in its initial direction
				dataStore.addNewProjectile(this,
																	firingWeapon,
																	getDefaultTargetPoint(firingWeapon));
			}
			break;
		case BASIC_STRAIGHT:
		case SPAWN_STRAIGHT:
			// create a basic projectile that goes as far as possible in its initial direction
			dataStore.addNewProjectile(this,
																	firingWeapon,
																	getDefaultTargetPoint(firingWeapon));
			break;
		case HOMING_SPLASH:
		case HOMING:
			BasicHomingProjectile p;
			if(target != null) {
				// The cast relies on HOMING types creating a BasicHomingProjectile, which then
				// tracks the ship itself.
				p = (BasicHomingProjectile)dataStore.addNewProjectile(this,
																														firingWeapon,
																														target.getAbsolutePoint());
				p.setShipTarget(target);
			} else {
				dataStore.addNewProjectile(this,
																	firingWeapon,
																	getDefaultTargetPoint(firingWeapon));
			}
			break;
		// PaintProjectiles
		default:
			throw new RuntimeException("Paint projectile type, unable to launch");
		}
	}

	@Override
	public Paint getPaint() {
		// Always null. Paint-based types are refused by launch().
		return null;
	}

}
