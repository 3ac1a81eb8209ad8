/*
 * Order template that starts or stops firing after a delay with a given pattern id, and picks a
 * target according to its fire type.
 */
package com.ralrinix.formation;

import com.ralrinix.DataStore;
import com.ralrinix.Misc;
import com.ralrinix.ship.Ship;

public class FormationPathTemplateFire implements IFormationOrderTemplate {
	int mPatternId;
	int mDelay;
	boolean mStartFire;
	FormationFireType mFireType;
	public FormationPathTemplateFire(boolean startFire,int delay,FormationFireType fireType,int id)
	{
		mDelay = delay;
		mStartFire=startFire;
		mFireType=fireType;
		mPatternId = id;
	}
	public int getDelay()
	{
		return mDelay;
	}
	public boolean isStartFire()
	{
		return mStartFire;
	}
	
	/**
	 * Only CLOSEST_TARGET searches for a ship, and every other fire type returns null.
	 */
	public Ship getTarget(Ship firingShip, DataStore dataStore)
	{
		Ship target = null;
		switch(mFireType)
		{
			case CLOSEST_TARGET:
				target =Misc.getClosestEnemyShip(firingShip, dataStore,null);
				break;
		}
		return target;
	}
	public long getTimeToFinish() {
		return 0;
	}
	public FormationPathType getType() {
		return FormationPathType.Fire;
	}
	public int getPatternId(){
		return mPatternId;
	}

}
