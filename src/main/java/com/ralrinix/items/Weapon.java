/*
 * Runs one mounted gun through its firing cycle: fire starts a cycle, and update, called once per
 * tick, advances the charge, reload and burst timers. A cycle may charge first, with a particle
 * effect and per-tick energy drain, then fires the template's burst count of shots spaced by the
 * burst period while reload counts down. The last target passed to fire is kept so that later
 * burst shots in update aim at it.
 */
package com.ralrinix.items;

import com.ralrinix.DataStore;
import com.ralrinix.Misc;
import com.ralrinix.Point;
import com.ralrinix.Team;
import com.ralrinix.projectile.ProjectileType;
import com.ralrinix.sfx.ChargeParticlesSFX;
import com.ralrinix.ship.FireMode;
import com.ralrinix.ship.Ship;

public class Weapon {
	public WeaponTemplate mTemplate;
	public Point mMountLocation;
	public boolean Active = true;
	private int mChargeTimeRemaining;	// how much longer the charge animation will play.
	private int mBurstTimeRemaining;	// how much longer the burst is going on for. 
	private int mBurstsRemaining;		// the number of bursts that will happen before the gun reloads once again.
	private int mReloadTimeRemaining;

	private boolean isCharging;
	public Ship mOwningShip;
	private ChargeParticlesSFX mSfx;
	private Ship mLastTarget;
	
	public Weapon(WeaponTemplate template, Ship owningship, Point mountlocation)
	{
		init(template, owningship, mountlocation);
	}
	
	private void init(WeaponTemplate template, Ship owningship, Point mountlocation)
	{
		mChargeTimeRemaining = 0;
		mBurstTimeRemaining = 0;
		mBurstsRemaining = 0;
		mReloadTimeRemaining = 0;
		Active = true;
		
		mTemplate = template;
		isCharging = false;
		mOwningShip = owningship;
		// Teams with reversed bitmaps get the mount point turned by 180 degrees, so the offsets
		// match the flipped sprite.
		if(mOwningShip.mTeam.mReverseBitmaps)
			mMountLocation = mountlocation.rotate180();
		else 
			mMountLocation = mountlocation;
		mLastTarget = null;
	}

    public void reuse(WeaponTemplate template, Ship owningship, Point mountlocation)
    {
        //Reinitialize this object rather than creating a new one.

        init(template, owningship, mountlocation);
    }
	
	public int getReloadTime()
	{
		return this.mTemplate.mReloadTime;
	}
	
	public DataStore getDataStore() {
		return mOwningShip.getDataStore();
	}

	public Ship getOwningShip() {
		return mOwningShip;
	}

	public Team getOwningTeam()
	{
		return mOwningShip.mTeam;
	}

	public ProjectileType getProjectileType() {
		return mTemplate.mProjectile.Type;	
	}
	
	public void die()
	{
		this.Active = false;
		// Marking the charge effect dead stops it playing on after the gun is gone.
		if(mSfx != null)	// kill the sfx.
			mSfx.mDead = true;
	}

	public void fire(Ship targetship, FireMode firemode, boolean misfire) {
		if(!this.Active)
			return;
		
		// A turret with no target returns before mLastTarget changes.
		if(mTemplate.IsTurret && targetship == null) {
			return;
		}
		mLastTarget = targetship;
		
		// A new cycle starts only once the previous burst is spent and the mode and reload allow
		// it; otherwise the call only updates the target.
		if(mBurstsRemaining == 0 && readyToFire(firemode)) {
			mChargeTimeRemaining = mTemplate.mChargeTime;
			mBurstsRemaining = mTemplate.mBurst;
			mReloadTimeRemaining = mTemplate.mReloadTime;
			mBurstTimeRemaining = 0;
			if(mChargeTimeRemaining > 0) {			// if it's got to be charged, create a charge SFX.
				mSfx = new ChargeParticlesSFX(mOwningShip.getAbsolutePoint(), mMountLocation, mOwningShip.getDataStore().Random, mTemplate, mOwningShip.mTeam.mReverseBitmaps);
				DataStore ds = mOwningShip.getDataStore();
				ds.mGrid.addNewSFX(mSfx, false);
				if(mTemplate.mSoundSampleId != -1) {
					ds.playSound(mTemplate.mSoundSampleId, mTemplate.mSoundpriority, mOwningShip);
				}

				isCharging = true;
			}
			else {	// fire immediately if no charge
				// The whole cost is paid once here, because the charging branch of update never
				// runs for this cycle.
				switch(mTemplate.mCostType) {
				case ENERGY:
					mOwningShip.useEnergy(mTemplate.mCost);
					break;
				default:
					break;
				}
				fireAtPoint(mLastTarget, misfire);
			}
		}
	}
	
	private void fireAtPoint(Ship targetship, boolean misfire) {
		
		// A misfire launches nothing and plays no sound, yet it still uses up a shot from the
		// burst and ends charging.
		if(!misfire) {
			this.mTemplate.mProjectile.launch(this, targetship);
			
			//If this gun has a fire sound effect, play it.
			DataStore ds = mOwningShip.getDataStore();
			if(mTemplate.mProjectile.mSound.FireId != -1) {
				ds.playSound(mTemplate.mProjectile.mSound.FireId, mTemplate.mSoundpriority, mOwningShip);
			}
		}
		
		mBurstsRemaining--;
		// Adding the period schedules the next shot: with a period of 100 the timer goes up by
		// 100, and update fires again once ticks bring it below zero.
		mBurstTimeRemaining += mTemplate.mBurstPeriod;
		DataStore ds = mOwningShip.getDataStore();
		if(mTemplate.mLaunchAnimation != null && ds.mGrid.isVisible()) {	// if the gun has a launch animation, add it now
				ds.addNewSFX(ds.getSpriteSFX(mTemplate.mLaunchAnimation, getAbsoluteLocation()), true);
		}
		isCharging = false;

	}

	public Point getAbsoluteLocation() {
		return  Point.offset(mOwningShip.getAbsolutePoint(), mMountLocation, mOwningShip.mDatastore);
	}

	public float getAbsoluteLocationX() {
		return (mOwningShip.getAbsolutePoint().x + mMountLocation.x);
	}
	public float getAbsoluteLocationY() {
		return (mOwningShip.getAbsolutePoint().y + mMountLocation.y);
	}
	
	public Point getRelativeLocation()
	{
		return mMountLocation;
	}
	
	public void addDelay(int delay)
	{
		mReloadTimeRemaining += delay;
	}

	public boolean readyToFire(FireMode Firemode) {
		if(Firemode == FireMode.STOP) 
			return false;
		if(mReloadTimeRemaining > 0)
			return false;
		// ONLYSMALLWEAPS allows only templates whose reload time is 3000 or less; any other mode
		// returns false.
		if(Firemode == FireMode.FULLFIRE)
			return true;
		if(Firemode == FireMode.ONLYSMALLWEAPS)
			if(this.mTemplate.mReloadTime <= 3000) 
				return true;
			else return false;
		return false;
	}
	
	public void update(boolean misfire) {
		if(!this.Active)
			return;
		
		// While charging, the reload and burst timers stand still and each tick pays mCost energy.
		// The first burst shot comes on the tick after charging ends, when the burst timer, left
		// at 0, goes negative.
		if(isCharging && mChargeTimeRemaining > 0) {
			mChargeTimeRemaining -=Misc.RefreshTime;
			if(mChargeTimeRemaining<=0)
				isCharging = false;
			switch(mTemplate.mCostType) {
			case ENERGY:
				mOwningShip.useEnergy(mTemplate.mCost);
				break;
			default:
				break;
			}
		}
		else {
			
			if(mReloadTimeRemaining > 0)
				mReloadTimeRemaining -=Misc.RefreshTime;
			
			if(mBurstsRemaining > 0) {
				mBurstTimeRemaining -=Misc.RefreshTime;
				// Several shots can go out in one tick when the burst period is shorter than a
				// tick.
				while(mBurstTimeRemaining < 0 && mBurstsRemaining > 0) {
					fireAtPoint(mLastTarget, misfire);
				}
			}
		}	
	}

	public boolean hasTarget() {
		return this.mLastTarget != null;
	}

	public int getPercentageReloadTime() {
		// Guns with a reload of 3000 or less report 0; otherwise this is the integer percent left,
		// for example 2500 of 5000 gives 50.
		if(mTemplate.mReloadTime <=3000)
			return 0;
		else
			return (mReloadTimeRemaining*100) / (mTemplate.mReloadTime);
	}
}
