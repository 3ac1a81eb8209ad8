/*
 * Moves projectiles through the game space one step per update, using a sequence of stages from
 * the template. Each stage has its own speed, acceleration and maximum distance. On each update
 * the projectile moves, adds the distance travelled, adjusts its speed, and then ends if it left
 * the game bounds, hit an enemy, or used up the last stage's distance. Subclasses supply
 * updateLocation for stages that have a destination.
 */
package com.ralrinix.projectile;

import android.graphics.RectF;

import com.ralrinix.IUpdateableObject;
import com.ralrinix.Point;
import com.ralrinix.Team;
import com.ralrinix.grid.GameSpace;
import com.ralrinix.sfx.SpriteSFX;
import com.ralrinix.ship.PlayerShip;
import com.ralrinix.ship.ShapeComponent;
import com.ralrinix.ship.Ship;

import java.util.ArrayList;

/*
 * These projectiles exist and move around the game space
 */
public abstract class MovingProjectile extends Projectile {
	
	/**
	 * The distance the projectile moves on each update.
	 */
	protected float mCurrentSpeed;
	/**
	 * Distance covered in the current stage only; increaseStage resets it.
	 */
	protected float mCurrentStageDistanceTravelled;

	public MovingProjectile(ProjectileTemplate template, Team firingTeam, Ship firingShip, Point creatingPoint, Point targetPoint) {
		super(template, firingTeam, firingShip, creatingPoint, targetPoint);
		
		// The speed must be set before the stage distance starts counting from 0.
		setInitialSpeed();
		mCurrentStageDistanceTravelled = 0;
	}
	
/*
 * Overridable method to set the initial speed
 */
	protected void setInitialSpeed() {
		// nextDouble is in [0, 1), so a speed of 5 with a random part of 2 gives a value from 5 up
		// to, but not including, 7.
		mCurrentSpeed = mTemplate.mStages[0].mInitialSpeed;
		if(mTemplate.mStages[0].mRandomSpeed > 0) {
			mCurrentSpeed += (mDataStore.Random.nextDouble() * mTemplate.mStages[0].mRandomSpeed);
		}
	}

	@Override
	public boolean update() {
		if(mIsDead) return true;
		super.update();
		// Once set, this flag stops the projectile from moving more than once until it is cleared.
		if(hasUpdated) return false;
		
		hasUpdated = true;
		
		// A stage with no destination moves straight along y: upward for a reversed team, downward
		// otherwise.
		if(mTemplate.mStages[mCurrentStageIndex].mDestinationType == DestinationType.NONE) {
			if(FiringTeam.mReverseBitmaps) {
				mCurrentLoc.y -= mCurrentSpeed;
			} else {
				mCurrentLoc.y += mCurrentSpeed;
			}
		} else {
			updateLocation();
		}
		
		// The distance is added with this frame's speed, before updateSpeed changes it.
		mCurrentStageDistanceTravelled += mCurrentSpeed;
		
		updateSpeed();
		
		// The current point is recycled as soon as the projectile leaves the bounds.
		if(GameSpace.isOutsideGameBounds(mCurrentLoc)) {
			mIsDead = true;
			expire();
			{
				return true;
			}
		}
		
		if(checkCollision()) {
			if(mDataStore.mGrid.isVisible() && (mTemplate.mImpact != null)) {
				SpriteSFX sfx = mDataStore.getSpriteSFX(mTemplate.mImpact, mDataStore.getPoint(mCurrentLoc.x, mCurrentLoc.y));
				mDataStore.addNewSFX(sfx, true);
			}
			expire();
			{
				return true;
			}
		}
		
		if(mCurrentStageDistanceTravelled >= mTemplate.mStages[mCurrentStageIndex].mMaxDistance) {
			int oldIndex = mCurrentStageIndex;
			increaseStage();
			// increaseStage leaves the index unchanged on the last stage, so reaching its maximum
			// distance ends the projectile.
			if(oldIndex == mCurrentStageIndex) { // if current index is at or after the last stage
				if(mDataStore.mGrid.isVisible()) {
					expire();
					return true;
				} else {
					expire();
					return true;
				}
			}
		}
		
		return false;
	}
	
/*
 * Do anything that needs to be done before the movingProjectile is cleaned up
 */
	protected void expire() {
		mDataStore.recyclePoint(mCurrentLoc);
	}
	
	protected abstract void updateLocation();
	
	/**
	 * Check for projectile colisions
	 * @return true if the projectile hit an enemy ship
	 */
	protected boolean checkCollision() {
		int[] enemyTeams = FiringTeam.getEnemyTeams();
		
		RectF r = mTemplate.mBounds;
		// Local copy of the current location, for the collision tests below.
		Point mCurrentLoc = this.mCurrentLoc;
		float projMinX = r.left + mCurrentLoc.x; 
		float projMinY = r.top + mCurrentLoc.y;
		float projMaxX = r.right + mCurrentLoc.x; 
		float projMaxY = r.bottom + mCurrentLoc.y;
		
		for(int i = 0, isize = enemyTeams.length; i < isize; i++) {
			ArrayList<IUpdateableObject> enemyInTeam = mDataStore.getNearbyShipsInTeam(enemyTeams[i], mCurrentLoc);
			for(int j = 0, jsize = enemyInTeam.size(); j < jsize; j++) {
				Ship ship = (Ship)(enemyInTeam.get(j));
				
				// check ship collision
				RectF sBounds = ship.getBounds();
				Point sLoc = ship.getAbsolutePoint();
				float shipMinX = sBounds.left + sLoc.x; 
				float shipMinY = sBounds.top + sLoc.y;
				float shipMaxX = sBounds.right + sLoc.x; 
				float shipMaxY = sBounds.bottom + sLoc.y;
 				
				// The whole-ship bounds are a first check; shape components are tested only when
				// these overlap.
				if((shipMinX < projMaxX) && (shipMaxX > projMinX) && (shipMinY < projMaxY) && (shipMaxY > projMinY)) {
					// check shape collision
					ShapeComponent[] shape = ship.getShape();
					if(shape != null) {
						for(int k = 0, ssize = shape.length; k < ssize; k++) {
							ShapeComponent scomp = shape[k];
							shipMinX = scomp.getLeft() + sLoc.x; 
							shipMinY = scomp.getTop() + sLoc.y;
							shipMaxX = scomp.getRight() + sLoc.x; 
							shipMaxY = scomp.getBot() + sLoc.y;
							
							if((shipMinX < projMaxX) && (shipMaxX > projMinX) && (shipMinY < projMaxY) && (shipMaxY > projMinY)) {
								// An invincible component takes no damage, but the hit still ends
								// the projectile.
								if(!scomp.isInvincible()) {
									damage(ship, mTemplate.mDamage);
								}
								return true;
							}
						}
					} else {
						damage(ship, mTemplate.mDamage);
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	protected void updateSpeed() {
		StageTemplate stage = mTemplate.mStages[mCurrentStageIndex];

		// For example, speed 8 with acceleration 3 and a maximum of 10 becomes 11, which is set
		// back to 10 and moves on to the next stage, which then sets its own starting speed.
		if(mCurrentSpeed != stage.mMaxSpeed) {
			mCurrentSpeed += stage.mAcceleration;
			
			if(((mCurrentSpeed > stage.mMaxSpeed) && (stage.mAcceleration > 0)) ||
					((mCurrentSpeed < stage.mMaxSpeed) && (stage.mAcceleration < 0))) {
				mCurrentSpeed = stage.mMaxSpeed;
				increaseStage();
			}
		}
	}
	
	protected void increaseStage() {
		// On the last stage nothing changes.
		if(mTemplate.mStages.length == (mCurrentStageIndex + 1)) return;
		mCurrentStageIndex++;
		// Each stage counts its own distance.
		mCurrentStageDistanceTravelled = 0;
		mCurrentSpeed = mTemplate.mStages[mCurrentStageIndex].mInitialSpeed;
		if(mTemplate.mStages[mCurrentStageIndex].mRandomSpeed > 0) {
			mCurrentSpeed += (mDataStore.Random.nextDouble() * mTemplate.mStages[mCurrentStageIndex].mRandomSpeed);
		}
	}

	@Override
	public boolean isGlobalProj() {
		return false;
	}
	
	@Override
	public int getDamage(PlayerShip ship) {
		return mTemplate.mDamage;
	}

	@Override
	public boolean isDead() {
		return mIsDead;
	}

	@Override
	public void damage(int damage, PlayerShip source) {
		// Any hit from a player ship marks the projectile dead.
		mIsDead = true;
	}
	
}
