/*
 * Fixed description shared by projectiles of one kind: damage, colour, width, stages, shapes,
 * bounds, debuff, shield steal and sound are all set at construction. Subclasses implement launch
 * and getPaint. They use two protected helpers to pick a target point. getShipTargetPoint aims at
 * a ship with random angular spread, and getDefaultTargetPoint fires straight toward the top or
 * bottom edge of the game space.
 */
package com.ralrinix.projectile;

import android.graphics.Paint;
import android.graphics.RectF;

import com.ralrinix.Misc;
import com.ralrinix.Point;
import com.ralrinix.SpriteAnimationTemplate;
import com.ralrinix.grid.GameSpace;
import com.ralrinix.items.Weapon;
import com.ralrinix.ship.ShapeComponentTemplate;
import com.ralrinix.ship.Ship;
import com.ralrinix.sound.ProjectileSoundProperties;

public abstract class ProjectileTemplate {
	
	//Name
	public final String mName;
	
	//Sound
	public final ProjectileSoundProperties mSound;
	
	//General Properties
	public final ProjectileType Type;
	public final int mDamage;
	public final int mFrames;
	public final int mBaseColor;
	public final RectF mBounds;
	public final float mWidth;
	public final DebuffTemplate Debuff;
	public final StageTemplate mStages[];
	public final ShapeComponentTemplate[] mShapes;
	public final SpriteAnimationTemplate mImpact;
	public final SpriteAnimationTemplate mExpire;
	public final float mShieldSteal;
	
	public ProjectileTemplate(String name, ProjectileType type, SpriteAnimationTemplate impact, SpriteAnimationTemplate expire, DebuffTemplate debuff, int damage, float shieldSteal, int frames, int color, float width, StageTemplate[] stages, ShapeComponentTemplate[] shapes, RectF bounds, ProjectileSoundProperties sound) {
		mSound = sound;
		mName = name;
		mShieldSteal = shieldSteal;
		Type = type;
		mImpact = impact;
		mExpire = expire;
		mDamage = damage;
		mStages = stages;
		mWidth = width;
		mFrames = frames;
		Debuff = debuff;
		// FULLBEAM colours are made translucent by masking the ARGB alpha byte: an opaque 0xFF
		// alpha becomes 0x96 (150), while RGB is unchanged.
		if(type == ProjectileType.FULLBEAM) {
			int newColor = color & 0x96ffffff;
			mBaseColor = newColor;
		} else {
			mBaseColor = color;
		}
		mShapes = shapes;
		mBounds = bounds;
	}
	
	protected Point getShipTargetPoint(Weapon firingWeapon, Ship target) {
		// Spread is in degrees, and the aim turns by up to half of it either way: spread 10 gives
		// a random angle in -5..5 degrees. The weapon-to-target distance is kept.
		if(firingWeapon.mTemplate.mRandomSpread != 0) {
			Point tp = target.getAbsolutePoint();
			Point absoluteLocation = firingWeapon.getAbsoluteLocation();
			float dx = (absoluteLocation.x - tp.x);
			float dy = (absoluteLocation.y - tp.y);
			double distance = Math.sqrt((dx*dx) + (dy*dy));

			double rand = target.mDatastore.Random.nextFloat() * (firingWeapon.mTemplate.mRandomSpread * .5f);
			if(target.mDatastore.Random.nextBoolean())
				rand *= -1;
			double angle = Math.toRadians(rand) + Misc.angleBetween2Points(absoluteLocation, tp);
			dx = (float)((absoluteLocation.x + (Math.cos(angle) * distance)));
			dy = (float)((absoluteLocation.y + (Math.sin(angle) * distance)));
			absoluteLocation.x = dx;
			absoluteLocation.y = dy;
			return absoluteLocation;
		} else {
			return target.getAbsolutePoint();
		}
	}
	
	protected Point getDefaultTargetPoint(Weapon firingWeapon) {
		Point point = firingWeapon.getAbsoluteLocation();
		// The shot goes to the far edge: the top for teams with reversed bitmaps, else the bottom.
		if(firingWeapon.mTemplate.mRandomSpread != 0) {
			double distance;
			if(firingWeapon.getOwningTeam().mReverseBitmaps) {
				distance = point.y - GameSpace.GameSpaceSize.top;
				point.y = GameSpace.GameSpaceSize.top;
			} else {
				distance = GameSpace.GameSpaceSize.bottom - point.y;
				point.y = GameSpace.GameSpaceSize.bottom;
			}
			// The angle is half the spread times a random fraction, in radians, and x moves by
			// tan(angle) * distance. Spread 10, a random 0.5 and distance 400 give 2.5 degrees,
			// about 17.5 units to a random side.
			double angle = 0.5 * firingWeapon.mOwningShip.mDatastore.Random.nextFloat() * firingWeapon.mTemplate.mRandomSpread * Misc.DegreeToRadianFactor;
			float opp = (float)(Math.tan(angle) * (distance));
			point.x = point.x + (firingWeapon.mOwningShip.mDatastore.Random.nextBoolean() ? (opp * -1) : (opp));
		} else {
			if(firingWeapon.getOwningTeam().mReverseBitmaps) {
				point.y = GameSpace.GameSpaceSize.top;
			} else {
				point.y = GameSpace.GameSpaceSize.bottom;
			}
		}
		return point;
	}

	public abstract void launch(Weapon firingWeapon, Ship target);
	public abstract Paint getPaint();
}
