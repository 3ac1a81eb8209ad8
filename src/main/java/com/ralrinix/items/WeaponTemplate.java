/*
 * Describes a weapon type: its timing, burst, cost, projectile, launch animation and sound, plus
 * the slot size it occupies. Weapon instances for a ship come from that ship's data store through
 * createInstance, and getDPS estimates damage per second from these figures.
 */
package com.ralrinix.items;

import com.ralrinix.Point;
import com.ralrinix.SpriteAnimationTemplate;
import com.ralrinix.projectile.ProjectileTemplate;
import com.ralrinix.projectile.ProjectileType;
import com.ralrinix.ship.Ship;

public class WeaponTemplate extends ShipItemTemplate{
	public final int mSoundSampleId;
	public final int mSoundpriority;
	public final int mReloadTime;
	public final int mBurst;
	public final int mBurstPeriod;
	public final int mChargeTime;
	public final int mRandomSpread;

	public final CostType mCostType;
	/**
	 * Holds the per-tick cost when the weapon charges and the full cost otherwise. For example, a
	 * cost of 10 with a charge time of 400 gives 1 per tick, so ten ticks add up to 10; without
	 * charge the full cost is paid once per cycle.
	 */
	public final float mCost;
	
	public final SpriteAnimationTemplate mLaunchAnimation;
	public final ProjectileTemplate mProjectile;
	public final boolean IsTurret;		// if the gun's a turret it shouldn't fire unless it has a target. 
	public final ItemSlotType ItemType;
	
	public WeaponTemplate(int id, String name, int weight, int chargetime, int reloadtime, int randomSpread,
            SpriteAnimationTemplate launchAnimation,
			ProjectileTemplate pt,
			int burst,
			int burstperiod,
			ItemSlotType itemType,
			CostType costtype,
			int cost,
			int money,
			boolean isturret, 
			int soundid, int soundpriority, String description)
	{
		super(id, name, weight, money, description);
		mSoundSampleId = soundid;
		mSoundpriority = soundpriority;
		mReloadTime = reloadtime;
		mRandomSpread = randomSpread;
		mLaunchAnimation = launchAnimation;
		mProjectile = pt;
		mBurst = burst;
		mBurstPeriod = burstperiod;
		ItemType = itemType;
		mCostType = costtype;
		mChargeTime = chargetime;
		IsTurret = isturret;
		// spread the cost over each 40ms tick of the charge time
		if(mChargeTime > 0)
			mCost = cost*40.0F/mChargeTime;
		else mCost = cost;
	}
	
	public Weapon createInstance(Ship owningship, Point mountlocation)
	{
		return owningship.mDatastore.getWeapon(this, owningship, mountlocation);
	}

    @Override
    public ItemSlotType getType() {
        return ItemType;
    }

    public double getDPS() {
		
		double dps = 0;
		// Beam damage per shot is frames times 0.75 times damage times width, while other
		// projectiles use plain damage. Either is multiplied by burst and 1000, then divided by
		// reload plus charge time. For example, burst 2, damage 50, reload 900 and charge 100 give
		// 100.
		if(mProjectile.Type == ProjectileType.FULLBEAM) {
			double dam = mProjectile.mFrames*0.75*mProjectile.mDamage*mProjectile.mWidth;
			dps = (mBurst*1000*dam)/(mReloadTime+mChargeTime);
		}
		else
			dps = ((double)(mBurst*1000)*mProjectile.mDamage)/(mReloadTime+mChargeTime);
		return dps;
	}

}
