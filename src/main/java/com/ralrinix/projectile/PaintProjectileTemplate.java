/*
 * Builds the Paint for the three line-drawn projectile kinds and fires them. The constructor sets
 * the stroke from damage or from the given width, sets the template's colour, and rejects any
 * other type. launch either resolves a BEAM hit at once, or hands a TRACER or FULLBEAM shot to
 * DataStore.addNewProjectile with a target point from the base class. A BEAM hit damages the
 * target and adds a BeamSFX line when the grid is visible. getPaint exposes the same Paint.
 */
package com.ralrinix.projectile;

import android.graphics.Paint;
import android.graphics.RectF;

import com.ralrinix.DataStore;
import com.ralrinix.Misc;
import com.ralrinix.Point;
import com.ralrinix.SpriteAnimationTemplate;
import com.ralrinix.items.Weapon;
import com.ralrinix.sfx.BeamSFX;
import com.ralrinix.ship.PlayerShip;
import com.ralrinix.ship.ShapeComponent;
import com.ralrinix.ship.ShapeComponentTemplate;
import com.ralrinix.ship.Ship;
import com.ralrinix.ship.ShipType;
import com.ralrinix.sound.ProjectileSoundProperties;

public class PaintProjectileTemplate extends ProjectileTemplate {

	/**
	 * One Paint per template, passed to every BeamSFX this template creates and returned by
	 * getPaint; only the constructor configures it.
	 */
	protected Paint mInstancePaint; 
	
	public PaintProjectileTemplate(String name, ProjectileType type, SpriteAnimationTemplate impact, SpriteAnimationTemplate expire, DebuffTemplate debuff, int damage, float shieldSteal, int frames, int color, float width, StageTemplate[] stages, ShapeComponentTemplate[] shapes, RectF bounds, ProjectileSoundProperties sound) {
		super(name, type, impact, expire, debuff, damage, shieldSteal, frames, color, width, stages, shapes, bounds, sound);
		mInstancePaint = new Paint();
		
		switch(type) {
		case BEAM:
			// A width of -1 means the stroke comes from damage: damage * 0.05 clamped to 1.5..3.
			// Damage 40 gives 2, damage 10 gives 0.5 raised to 1.5, and damage 100 gives 5 cut to
			// 3.
			if(mWidth == -1) {
				//Basic beam, check base damage and do width accordingly (ie. not with specific radii)
				float newWidth = damage * 0.05f;
				if(newWidth < 1.5f)
					mInstancePaint.setStrokeWidth(1.5f);
				else if(newWidth > 3f)
					mInstancePaint.setStrokeWidth(3f); 
				else
					mInstancePaint.setStrokeWidth(newWidth);
			} else {
				//Special beam, set requested width
				mInstancePaint.setStrokeWidth(width);
			}
			
			mInstancePaint.setColor(mBaseColor);
			break;
		case TRACER:
			// Tracers are filled rather than stroked, and their stroke width is left at the Paint
			// default.
			mInstancePaint.setStyle(Paint.Style.FILL);
			mInstancePaint.setColor(mBaseColor);
			break;
		case FULLBEAM:
			// Same -1 rule as BEAM, but with damage * 0.25 clamped to 1.5..10: damage 20 gives 5,
			// and damage 60 gives 15 cut to 10.
			if(mWidth == -1) {
				//Basic beam, check base damage and do width accordingly (ie. not with specific radii)
				float newWidth = damage * .25f;
				if(newWidth < 1.5f)
					mInstancePaint.setStrokeWidth(1.5f);
				else if(newWidth > 10f)
					mInstancePaint.setStrokeWidth(10f); 
				else
					mInstancePaint.setStrokeWidth(newWidth);
			} else {
				//Special beam, set requested width
				mInstancePaint.setStrokeWidth(width);
			}
		
			// mBaseColor here already has the alpha mask that the base constructor applies to
			// FULLBEAM.
			mInstancePaint.setColor(mBaseColor);
			break;
		default:
			// Any type not drawn with a Paint fails here, so only BEAM, TRACER and FULLBEAM may be
			// routed to this class.
			throw new RuntimeException("Non-Paint projectile type, unable to launch");
		}
	}
	
	/**
	 * BEAM is instant: damage is applied right here and nothing goes to the DataStore. TRACER and
	 * FULLBEAM are passed to DataStore.addNewProjectile to travel.
	 */
	public void launch(Weapon firingWeapon, Ship target) {
		DataStore ds = firingWeapon.mOwningShip.mDatastore;
		switch(Type) {
		case BEAM:
			if(target != null) {
				
				boolean inviniciblecheck = false;
				ShapeComponent shape[] = target.getShape();
				// The beam ends at the target's absolute point unless the invincible-component
				// search below picks a crossed component.
				Point t = target.getAbsolutePoint();
				float tx = t.x;
				float ty = t.y;
				int k;
				// A target without shapes, or with no invincible component, is hit at its absolute
				// point with no geometry test.
				if(shape != null) {
					for(k = 0; k < shape.length; k++)
						if(shape[k].isInvincible())
							inviniciblecheck = true;
					
					if(inviniciblecheck) {
						// The flag is reset so the damage decision follows only the nearest
						// crossed component. If none is crossed, the target is damaged even though
						// it has an invincible part.
						inviniciblecheck = false;
						double sqDist = Double.MAX_VALUE;
						boolean top, bottom;
						float shapeL, shapeR, shapeT, shapeB;
						float tl, tr, bl, br;
						Point tLoc = target.getAbsolutePoint();
						// The weapon's position is its relative location offset by the owning
						// ship's absolute point.
						float mX = (firingWeapon.getRelativeLocation().x + firingWeapon.mOwningShip.getAbsolutePoint().x);
						float mY = (firingWeapon.getRelativeLocation().y + firingWeapon.mOwningShip.getAbsolutePoint().y);
						// A zero from beamCheck means a corner lies exactly on the line from
						// target to weapon, and corners on both sides mean the line crosses the
						// component. The component's edges are taken at the target's point, like
						// the line's ends. Among the picked components, the one with the smallest
						// Misc.getSquaredDistance wins. Its invincibility decides the damage, and
						// its getX/getY becomes the beam's end point.
						for(k = 0; k < shape.length; k++) {
							top = false; bottom = false;
							shapeL = shape[k].getLeft() + tLoc.x; shapeR = shape[k].getRight() + tLoc.x; shapeT = shape[k].getTop() + tLoc.y; shapeB = shape[k].getBot() + tLoc.y;
							tl = beamCheck(tLoc.x, tLoc.y, mX, mY, shapeL, shapeT);
							if(tl == 0)
								top = true;
							tr = beamCheck(tLoc.x, tLoc.y, mX, mY, shapeR, shapeT);
							if(tr == 0)
								top = true;
							bl = beamCheck(tLoc.x, tLoc.y, mX, mY, shapeL, shapeB);
							if(bl == 0)
								bottom = true;
							br = beamCheck(tLoc.x, tLoc.y, mX, mY, shapeR, shapeB);
							if(br == 0)
								bottom = true;
							
							double sqDistTemp;
							if(top) {
								sqDistTemp = Misc.getSquaredDistance(shapeL, shapeT, shapeR, shapeB, Point.Origin, mX, mY);
								if(sqDistTemp < sqDist) {
									sqDist = sqDistTemp;
									inviniciblecheck = shape[k].isInvincible();
									tx = shape[k].getX() + tLoc.x;
									ty = shape[k].getY() + tLoc.y;
								}
							} else if(bottom) {
								sqDistTemp = Misc.getSquaredDistance(shapeL, shapeT, shapeR, shapeB, Point.Origin, mX, mY);
								if(sqDistTemp < sqDist) {
									sqDist = sqDistTemp;
									inviniciblecheck = shape[k].isInvincible();
									tx = shape[k].getX() + tLoc.x;
									ty = shape[k].getY() + tLoc.y;
								}
							} else
								if(!((tr > 0 && tl > 0 && br > 0 && bl > 0) || (tr < 0 && tl < 0 && br < 0 && bl < 0)) && !(tLoc.x > shapeR && mX > shapeR) && !(tLoc.x < shapeL && mX < shapeL) && !(tLoc.y > shapeB && mY > shapeB) && !(tLoc.y < shapeT && mY < shapeT)) {
									sqDistTemp = Misc.getSquaredDistance(shapeL, shapeT, shapeR, shapeB, Point.Origin, mX, mY);
									if(sqDistTemp < sqDist) {
										sqDist = sqDistTemp;
										inviniciblecheck = shape[k].isInvincible();
										tx = shape[k].getX() + tLoc.x;
										ty = shape[k].getY() + tLoc.y;
									}
								}
						}
					}
				}
				// Damage is credited to the player ship only when a player fired; otherwise null
				// is passed as the source.
				if(!inviniciblecheck)
					if(firingWeapon.getOwningShip().getShipType() == ShipType.PLAYER)
						target.damage(mDamage, (PlayerShip)firingWeapon.getOwningShip());
					else
						target.damage(mDamage, null);
					
				// The beam visual is skipped when the grid is hidden, but the damage has already
				// been dealt.
				if(ds.mGrid.isVisible()) {
					Point launchLoc = firingWeapon.getAbsoluteLocation();
					ds.mGrid.addNewSFX(new BeamSFX(launchLoc, tx, ty, mInstancePaint), false);
				}
			} //no target = do nothing
			break;
		case TRACER:
			// Tracers aim at the target with spread, or go straight ahead to the game-space edge
			// when there is no target.
			if(target != null)
				ds.addNewProjectile(this, firingWeapon, getShipTargetPoint(firingWeapon, target));
			else
				ds.addNewProjectile(this, firingWeapon, getDefaultTargetPoint(firingWeapon));
			break;
		case FULLBEAM:
			// FULLBEAM ignores the target and always fires straight ahead.
			ds.addNewProjectile(this, firingWeapon, getDefaultTargetPoint(firingWeapon));
			break;
		default:
			throw new RuntimeException("Non-Paint projectile type, unable to launch");
		}
	}
	
	//equation for beam collision
	private float beamCheck(float p1x, float p1y, float p2x, float p2y, float rectx, float recty) {
		// Signed line equation: zero when (rectx, recty) lies on the line through p1 and p2, and
		// positive or negative by side. For p1 (0,0) and p2 (10,0), the point (5,3) gives -30 and
		// (5,-3) gives 30.
		return ((p2y - p1y)*rectx + (p1x - p2x)*recty + (p2x*p1y - p1x*p2y));
	}
	
	public Paint getPaint() {
		return mInstancePaint;
	}
}
