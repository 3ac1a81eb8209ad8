/*
 * Base for live projectiles in play: it holds the template, firing team and ship, current
 * location, target point and the shared hit logic. The constructor runs init to set this state,
 * then caches the firing ship's DataStore. setNotUpdated clears the per-frame flags, update
 * replays the moving sound, and damage applies damage, debuff, shield steal and hit sound before
 * marking the projectile dead.
 */
package com.ralrinix.projectile;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.ralrinix.DataStore;
import com.ralrinix.IDrawable;
import com.ralrinix.IUpdateableObject;
import com.ralrinix.Misc;
import com.ralrinix.Point;
import com.ralrinix.Team;
import com.ralrinix.ship.AIShipType;
import com.ralrinix.ship.PlayerShip;
import com.ralrinix.ship.ShapeComponent;
import com.ralrinix.ship.Ship;
import com.ralrinix.ship.ShipType;

public abstract class Projectile implements IUpdateableObject, IDrawable {
	
	protected ProjectileTemplate mTemplate;
	protected Team FiringTeam;
	protected Ship FiringShip;
	protected int mCurrentStageIndex;
	protected Point mCurrentLoc, mTargetPoint;
	/**
	 * Time since the moving sound last started, in Misc.RefreshTime steps. It starts at
	 * Integer.MAX_VALUE so the first update plays the sound at once.
	 */
	protected int mSoundMovingRun;
	
	protected boolean mIsDead;
	
	/**
	 * Set only when a player ship fired, so damage credit and shield steal go to that player; null
	 * for other shooters.
	 */
	protected PlayerShip mPlayerShip;
	protected boolean owningShipDead = false; 
	
	protected boolean hasUpdated;
	protected boolean hasDrawn;
	
	protected DataStore mDataStore;
	
	public Projectile(ProjectileTemplate template, Team firingTeam, Ship firingShip, Point startingPoint, Point target) {
        // Arguments go in init's order, target before start point.
        init(template, firingTeam, firingShip, target, startingPoint);
        // firingShip must not be null, since init has already called getShipType on it.
        mDataStore = firingShip.getDataStore();
	}
	
	/**
	 * Clears both per-frame flags so the projectile can be updated and drawn again in the next
	 * pass.
	 */
	public void setNotUpdated() {
		hasUpdated = false;
		hasDrawn = false;
	}
	
	public boolean hasUpdated() {
		return hasUpdated;
	}
	
	/**
	 * Resets stage, sound timer, team, ship, template, target, location and dead flag.
	 * owningShipDead and the per-frame flags keep their values.
	 */
	protected void init(ProjectileTemplate template, Team firingTeam, Ship firingShip, Point target, Point absoluteLocation) {
		mCurrentStageIndex = 0;
		mSoundMovingRun = Integer.MAX_VALUE;
		FiringTeam = firingTeam;
		FiringShip = firingShip;
		if(FiringShip.getShipType() == ShipType.PLAYER)
			mPlayerShip = (PlayerShip)FiringShip;
		else
			mPlayerShip = null;
		mTemplate = template;
		mTargetPoint = target;
		if(absoluteLocation != null)
			mCurrentLoc = absoluteLocation;
		else
			mCurrentLoc = null;
		mIsDead = false;
	}
	
	public abstract Projectile reuseProjectile(ProjectileTemplate template, Team firingTeam, Ship firingShip, Point startingPoint, Point target);
	
	public Point getCurrentLocation() { return mCurrentLoc; }
	
	protected boolean shouldReverseBitmaps() {
		return FiringTeam.mReverseBitmaps;
	}
	
	public int getTeamNumber() { return FiringTeam.mTeamNumber; }
	public RectF getBounds() { return mTemplate.mBounds; }
	public ProjectileType getType() { return mTemplate.Type; }
	public abstract boolean isGlobalProj();
	
	@Override
	public ShapeComponent[] getShape() { return null; }

	public abstract boolean updateAnimation();
	
	public boolean update() {
		// The moving sound loops only when the template gives both an id and a length; -1 in
		// either disables it.
		if(mTemplate.mSound != null && mTemplate.mSound.MovingId != -1 && mTemplate.mSound.MovingLength != -1) {
			// With a length of 500 and a step of 50, the sound plays on the first update and then
			// on every eleventh update.
			if(mSoundMovingRun >= mTemplate.mSound.MovingLength) {
				mDataStore.playSound(mTemplate.mSound.MovingId, mTemplate.mSound.Priority, mPlayerShip);
				mSoundMovingRun = 0;
			} else {
				mSoundMovingRun += Misc.RefreshTime;
			}
		}
		
		return false;
	}
	
	protected void damage(Ship ship, int damage) {
		ship.damage(damage, mPlayerShip);
		//apply debuff
		if(mTemplate.Debuff != null) {
			// A debuff is added only if the ship carries none from this same projectile, so
			// repeated hits do not stack it.
			boolean found = false;
			for(Debuff x : ship.mDebuffs)
				if(x.mProj.equals(this))
					found = true;
			if(!found)
				ship.addDebuff(mTemplate.Debuff, this);
		}
		//apply shield steal
		if(mTemplate.mShieldSteal > 0 && mPlayerShip != null)
			mPlayerShip.increaseShields(mTemplate.mShieldSteal * damage);
		
		//Play sound
		if(mTemplate.mSound != null && mTemplate.mSound.HitId != -1)
			mDataStore.playSound(mTemplate.mSound.HitId, mTemplate.mSound.Priority, FiringShip);
		
		// Any hit through this method marks the projectile dead.
		mIsDead = true;
	}
	
	public void destroy() {
		owningShipDead = true;
	}
	
	public Point getAbsolutePoint() { return mCurrentLoc; }
	public AIShipType getAIShipType() { return AIShipType.BLOCK; }
	
	public abstract void draw(Canvas c);
}
