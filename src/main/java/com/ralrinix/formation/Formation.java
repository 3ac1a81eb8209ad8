/*
 * Spawns the ships of one formation over time and works out when the formation is done. Each call
 * to update handles the template's ship slots, starting from the count already handled, and
 * creates each ship whose delay has passed until it reaches one that is not yet due. Medium and
 * large types alternate between creating and skipping slots in runs tied to the template's path
 * count. Ships are registered in the shared DataStore, and boss flags there decide whether boss
 * and boss-defence formations may act. Once every slot is handled, update returns true when the
 * finish time has passed or every created ship is dead.
 */
package com.ralrinix.formation;

import com.ralrinix.DataStore;
import com.ralrinix.IUpdateable;
import com.ralrinix.Misc;
import com.ralrinix.Point;
import com.ralrinix.Team;
import com.ralrinix.ship.AIShip;
import com.ralrinix.ship.AIShipTemplate;
import com.ralrinix.ship.Ship;

public class Formation implements IUpdateable {
	private AIShipTemplate mShipTemplate;
	public final FormationTemplate FormationTemplate;
	private Team mTeam;
	private int mAddedShipCount;
	private long mElapsedTime;
	private DataStore mDataStore;
	private boolean mFinishedAddingShips;
	private boolean mReverseHorizontal;
	private float mCurShipSkips;
	private boolean mGenShips;
	private Ship mSpawnShip;
	private AIShip[] mAddedShips;
	private boolean mEndBoss;
	private float mHitpointmultiplier;
	public Formation(AIShipTemplate shipTemplate, FormationTemplate template, Team team,  boolean reverseHorizontal, DataStore dataStore, boolean endBoss, float hitpointMultiplier)
	{
		// A negative multiplier falls back to 1, while zero is kept as given.
		if(hitpointMultiplier< 0 )
		{
			this.mHitpointmultiplier =1;
		}
		else
		{
			this.mHitpointmultiplier= hitpointMultiplier;
		}
		mReverseHorizontal = reverseHorizontal;
		mShipTemplate = shipTemplate;
		FormationTemplate = template;
		mTeam = team;
		mAddedShipCount = 0;
		mElapsedTime = 0;
		mDataStore =dataStore;
		mFinishedAddingShips = false;
		mCurShipSkips =0;
		mGenShips = true;
		mSpawnShip = null;
		mEndBoss = endBoss;
		// There is one entry per template slot, indexed by formation sequence, and skipped slots
		// stay null.
		mAddedShips = new AIShip[this.FormationTemplate.mShipForm.length];
		// Only a boss formation flagged as the end boss marks the data store, and it does so at
		// construction.
		if(this.mEndBoss&& this.FormationTemplate.Type== FormationType.BOSS)
		{
			mDataStore.mEndBoss = true;
		}
	}
	
	public Formation(AIShipTemplate shipTemplate, FormationTemplate template, Team team,  boolean reverseHorizontal, DataStore dataStore,
			Ship spawnShip){
		// Spawned formations take their hitpoint multiplier from the template and are never the
		// end boss.
		this(shipTemplate, template, team, reverseHorizontal, dataStore, false,template.Hitpointmultiplier);
		Formation.this.mSpawnShip = spawnShip;
	}
	
	private AIShip createShip(int formationSequence)
	{
		// A slot flagged as reversed flips the formation-wide reversal, so a reversed slot in a
		// reversed formation moves unreversed.
		AIShip ship = mShipTemplate.createInstance(mTeam,FormationTemplate , mDataStore,FormationTemplate.mShipForm[formationSequence].mReverseHorizontal? !mReverseHorizontal : mReverseHorizontal,formationSequence, this.mHitpointmultiplier);
		mAddedShips[formationSequence] =ship;
		// Without a spawning ship the start comes from the template; otherwise the slot point is
		// an offset from the spawner's current absolute position.
		if(mSpawnShip == null )
		{
			Point startpt = FormationTemplate.getAbsoluteStartingShipLocation(mDataStore,formationSequence,ship.mReverseHorPaths);
			ship.setLocation(startpt);
		}
		else
		{
			Point spawnpt= mSpawnShip.getAbsolutePoint();
			ship.setLocation(spawnpt.x + FormationTemplate.mShipForm[formationSequence].mPoint.x, spawnpt.y + FormationTemplate.mShipForm[formationSequence].mPoint.y);
			ship.setSpawnShip(mSpawnShip);
		}
		mDataStore.addShip(mTeam.mTeamNumber,ship,mShipTemplate.aiShipType);		 
		// This count also serves as the next slot index that update resumes from.
		mAddedShipCount++;
		return ship;
	}
	
	@Override
	public boolean update() {
		// A boss formation waits while an enemy boss already exists, and every other type
		// proceeds.
		if(FormationTemplate.Type != FormationType.BOSS || mDataStore.mEnemyBoss==null){
			if(mEndBoss && FormationTemplate.Type== FormationType.BOSS)
			{
				// This is set on every tick, and boss-defence formations below wait until it is
				// set.
				mDataStore.mEndBossSpawned= true;
			}
	       if(FormationTemplate.Type != FormationType.BOSSDEF || mDataStore.mEndBossSpawned){
			if(mFinishedAddingShips == false){
				// Because the first slot that is not yet due stops the loop, a later slot with a
				// smaller delay waits behind it.
				for (int i=mAddedShipCount; i <FormationTemplate.mShipForm.length  ;i++)
				{
					if(mElapsedTime >= FormationTemplate.mShipForm[i].mDelay)
					{
						switch(mShipTemplate.aiShipType)
						{
							case BLOCK:
								// A block ship ends the formation at once when there is no boss or
								// the boss is dead.
								if(mDataStore.mEnemyBoss==null || mDataStore.mEnemyBoss.mIsDead)
									return true;
								createShip(i);
								break;
							case SMALL:
							case DRONE:
								createShip(i);
								break;
							case MEDIUM:
								{
									// Slots come in alternating create and skip runs of mNumPaths
									// each. With mNumPaths 2 the pattern is create, create, skip,
									// skip, create, and so on.
									if(mCurShipSkips <FormationTemplate.mNumPaths)
									{
										mCurShipSkips++;
										if(mGenShips){
											createShip(i);
										}
										else{
											// A skip still advances the count, so the loop index
											// and the finish check move past the slot.
											mAddedShipCount++;
										}
									}
									else{

										mCurShipSkips=1;
										mGenShips= !mGenShips;
										if(mGenShips){
											createShip(i);
										}
										else{
											mAddedShipCount++;
										}
									}
								} 
								break;
							case BLOCK_TURRET:
								if(mDataStore.mEnemyBoss == null || mDataStore.mEnemyBoss.mIsDead)
									return true;
								// while the boss lives turrets are generated like large ships
							case LARGE:
								{
									// A created slot adds 1 to the counter and a skipped one adds
									// 0.5, so skip runs are twice as long. With mNumPaths 2 the
									// pattern is 2 created, 4 skipped, then 2 created.
									if(mCurShipSkips <FormationTemplate.mNumPaths)
									{
										if(mGenShips){
											mCurShipSkips++;
											createShip(i);
										}
										else{
											mCurShipSkips = mCurShipSkips + (float)0.5;
											mAddedShipCount++;
										}
									}
									else{
										mGenShips = !mGenShips;
										if(mGenShips){
											mCurShipSkips = 1;
											createShip(i);
										}
										else{
											mCurShipSkips = (float)0.5;
											mAddedShipCount++;
										}
									}
								} 
								break;
							case VERY_LARGE:
								{
								createShip(i);
								// This break only leaves the switch, so any further slots already
								// due on this same tick are still created, and later ticks add
								// none.
								mFinishedAddingShips = true;
								break;
								} 
							case BOSS:
								{
									createShip(i);
									mFinishedAddingShips = true;
									break;
								} 
							default:
								break;

						}
					}
					else{
						// not time to add any more ships exit loop for now
						break;
					}
				}
				// Time advances after the spawn check, so a slot with delay 0 is created on the
				// first tick.
				mElapsedTime += Misc.RefreshTime;
				// Even when the last slot was handled on this tick, false is returned, and the
				// finish checks begin on the next tick.
				if(mAddedShipCount >= FormationTemplate.mShipForm.length){
					mFinishedAddingShips = true;
				}
				return false;
			}
			//check if it is time to disappear...
			mElapsedTime += Misc.RefreshTime;
			// The finish time is measured from the formation's first tick, including the spawning
			// phase.
			if(FormationTemplate.mTimeToFinish < mElapsedTime)
			{
				if(mSpawnShip!=null){
					//remove the refrence.
					mSpawnShip= null;
				}
				return true;
			}
			// Null entries are slots that were skipped or never created, and they do not hold the
			// formation open.
			AIShip[] ships = mAddedShips;
				for(AIShip ship:ships){
					if(ship == null){
						continue;
					}
					if(ship.isDead()== false)
					{
						// still not dead we can't leave
						return false;
					}
				}

				if(mSpawnShip!=null){
					//remove the refrence.
					mSpawnShip= null;
				}
			return true;
	       }
		}
		// This is reached while a boss formation or a boss-defence formation is waiting on the
		// boss flags.
		return false;
	}

}
