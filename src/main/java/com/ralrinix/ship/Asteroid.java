/*
 * Models an asteroid as a Ship that drifts at a random constant velocity while spinning, and may
 * drop a pickup when destroyed. The constructor and reuse both run init, which resets per-life
 * state, scales hitpoints and shield by difficulty for ASTEROID templates and picks the random
 * motion, so pooled objects behave like new ones. update moves and spins the asteroid each tick.
 * On death it calls die, which hands the object back to DataStore, and then rolls for a pickup.
 * The Ship hooks for player powerups and energy are empty here.
 */
package com.ralrinix.ship;

import android.graphics.Canvas;

import com.ralrinix.DataStore;
import com.ralrinix.GameMode;
import com.ralrinix.Point;
import com.ralrinix.SpriteAnimationTemplate;
import com.ralrinix.Team;
import com.ralrinix.formation.FormationPath;
import com.ralrinix.grid.GameSpace;
import com.ralrinix.items.WeaponTemplate;
import com.ralrinix.pickupitems.PickupItem;
import com.ralrinix.pickupitems.PickupItemType;
import com.ralrinix.pickupitems.PickupPowerupType;

public class Asteroid extends Ship {
	
	//never assigned, so it stays null; read by the movement and animation accessors.
	private FormationPath mCurrentOrder;
	
	/**
	 * True spins the asteroid toward larger angles, false toward smaller ones.
	 */
	private boolean mDirection;
	/**
	 * In degrees, with a random start in 0 to 359 when DataStore has a Random.
	 */
	private float mFacingAngle;
	/**
	 * Displacement per update, fixed for the asteroid's life once init has run.
	 */
	private float mXSpeed;
	private float mYSpeed;
	
	public Asteroid(AIShipTemplate shipTemplate, Team team, DataStore datastore, float maxxspeed,float maxyspeed) {
		super(datastore, shipTemplate, team);
		
		init(shipTemplate,datastore,maxxspeed,maxyspeed);
	}

	private void init(AIShipTemplate shipTemplate, DataStore datastore,float maxxspeed,float maxyspeed) {
		// Releases an animation left over from a previous life before clearing it, so a reused
		// asteroid starts without one.
		if (mCurrentAnimation != null){
			mDatastore.recycleShipAnimation((ShipAnimation)mCurrentAnimation);
		}
		mCurrentAnimation = null;
		mIsDead = false;
		mShieldBeenHit = false;
		hasUpdated = false;
		hasDrawn = false;
		mCurrentOrder = null;
		
		// Stores the complement of the template value, e.g. 0.25 becomes 0.75.
		mArmourReduction = (1f - shipTemplate.ArmourReduction);
		mCurrentHitpoints = shipTemplate.Hitpoints;
		if (shipTemplate.aiShipType == AIShipType.ASTEROID){
			// Each difficulty step adds 20% of the base values: 100 hitpoints at difficulty 3
			// become 160, and DIFFICULTY -1 is treated as 100, giving 2100.
			if (datastore.DIFFICULTY == -1){
				mCurrentHitpoints = (shipTemplate.Hitpoints + (shipTemplate.Hitpoints* 0.2f)*(100));
				mCurrentShield = (shipTemplate.Shield + (shipTemplate.Shield* 0.2f)*(100));
			}else{
				mCurrentHitpoints = (shipTemplate.Hitpoints + (shipTemplate.Hitpoints* 0.2f)*(datastore.DIFFICULTY));
				mCurrentShield = (shipTemplate.Shield + (shipTemplate.Shield* 0.2f)*(datastore.DIFFICULTY));
			}
			
		}
		// Set after scaling so that getPercentageHP starts at 1.
		mMaxHitpoints = mCurrentHitpoints;
		// Without a shared Random, speeds come from Math.random, and the asteroid starts at angle
		// 0 spinning toward smaller angles.
		if (datastore.Random != null){
			mFacingAngle = datastore.Random.nextInt(360);
			mYSpeed = datastore.Random.nextFloat()*maxyspeed;
			mXSpeed = datastore.Random.nextFloat()*maxxspeed;
			mDirection = datastore.Random.nextBoolean();
		}else{
			mFacingAngle = 0;
			mYSpeed = (float)Math.random()*maxyspeed;
			mXSpeed = (float)Math.random()*maxxspeed;
			mDirection = false;
		}
		
	}

	/**
	 * Reuses the existing Point when there is one, so moving does not take a new Point from
	 * DataStore.
	 */
	public void setLocation(float x, float y){
		if (mLoc == null){
			mLoc = mDatastore.getPoint(x,y);
		}else{
			mLoc.x = x;
			mLoc.y = y;
		}
	}
	/**
	 * Adopts the caller's Point, so update later changes that object's x and y in place.
	 */
	public void setLocation(Point loc){
		mLoc = loc;
	}

	@Override
	public boolean update() {
		
		// When hasUpdated is already set, nothing runs and false is returned.
		if (!hasUpdated){
			baseUpdate();
			if (mIsDead){
				die();
				//roll dice
				
				DataStore ds = mDatastore;
				// rollLow lies in [0,1), and each drop tier is a threshold of the form base^mod,
				// so a larger mod lowers every threshold and raises every chance.
				double rollLow = ds.Random.nextDouble();
				double mod = 1;
				AIShipTemplate template = (AIShipTemplate)mTemplate;
				switch(template.aiShipType){
				case ASTEROID:
					// Asteroids use mod 15, so the drop threshold is 0.98^15 ≈ 0.739: about a 26%
					// drop chance with a killer modifier of 1 in single player.
					mod = 15;
					break;
				default:
					break;
				
				}
				
				mod = mod * mKillersPowerupModChance;
				
				if (ds.mMode == GameMode.TWO_PLAYER){
					// Two-player doubles mod; for example, 30 gives a drop threshold of 0.98^30 ≈
					// 0.545.
					mod = mod* 2;
				}
				
				if (rollLow >= Math.pow(0.98,mod)){
					PickupItem item;
					// Tiers are tested from rarest down. With mod 15, health needs at least 0.942,
					// shield 0.886, money 0.797 and usable 0.767, and rolls from 0.739 to 0.767
					// give a powerup; in two-player the money and usable tiers fall through to
					// powerup.
					if ( rollLow >= Math.pow(0.996,mod)){
						//health
						SpriteAnimationTemplate sat = ds.getSpriteAnimationTemplate("pickup_health");
						item = new PickupItem(PickupItemType.HEALTH,ds,20,mLoc.x,mLoc.y,sat);				
											
					}else if ( rollLow >= Math.pow(0.992,mod)){
						//shield
						SpriteAnimationTemplate sat = ds.getSpriteAnimationTemplate("pickup_shield");
						item = new PickupItem(PickupItemType.SHIELD,ds,25,mLoc.x,mLoc.y,sat);						
					}else if ( ds.mMode != GameMode.TWO_PLAYER && rollLow >= Math.pow(0.985f,mod)){
						//money
						SpriteAnimationTemplate sat = ds.getSpriteAnimationTemplate("pickup_money");
						// Money value grows more slowly above scores of 200, 500 and 1000, using
						// integer division: 300 gives 250, 800 gives 450 and 1500 gives 612.
						int score = template.Score;
						if (score > 1000){
							score = 512 + (score - 1000) / 5;									
						}else if (score > 500){
							score = 350 + (score - 500) / 3;									
						}else if (score > 200){
							score = 200 + (score - 200) / 2;									
						}
						item = new PickupItem(PickupItemType.MONEY,ds,score,mLoc.x,mLoc.y,sat);						
					}else if (ds.mMode != GameMode.TWO_PLAYER && rollLow >= Math.pow(0.9825f,mod)){
						//usable
						SpriteAnimationTemplate sat = ds.getSpriteAnimationTemplate("pickup_usable");
						item = new PickupItem(PickupItemType.USABLE,ds,1,mLoc.x,mLoc.y,sat);						
					}else{
						//powerup
						SpriteAnimationTemplate sat = ds.getSpriteAnimationTemplate("pickup_powerup");
						//roll for what powerup
						item = new PickupItem(PickupItemType.POWERUP,ds,ds.Random.nextInt(PickupPowerupType.Length),mLoc.x,mLoc.y,sat);						
					}
					// The pickup is added to the grid at the asteroid's final location.
					ds.mGrid.addNewPickupItem(item);
				}
				// A dead asteroid returns true, the same value as one that has left the game
				// bounds.
				return true;
			}else{
				// Spin per update is 0.2 times the vertical speed, e.g. an mYSpeed of 5 turns the
				// asteroid 1 degree.
				mFacingAngle += (mDirection? 0.2f * mYSpeed: - 0.2f * mYSpeed);
				mLoc.y += mYSpeed;
				mLoc.x += mXSpeed;
				// Returns true once the asteroid has drifted outside the game area.
				return GameSpace.isOutsideGameBounds(mLoc);			
			}
			
		}
		return false;

	}

	@Override
	public void die(){
		super.die();
		// Hands this object back to DataStore after the base death handling.
		mDatastore.recycleAsteroid(this);
	}

	@Override
	public float getXVector() {
		return (mCurrentOrder == null? 0 : mCurrentOrder.mActualDest.x - mCurrentOrder.mStart.x);
	}

	@Override
	public float getYVector() {
		return (mCurrentOrder == null? 0 : mCurrentOrder.mActualDest.y + mCurrentOrder.mStart.y);
	}

	@Override
	public float getSpeed() {
		// A constant, independent of the random velocity.
		return 7;
	}

	@Override
	public void useEnergy(float amount) {		
		
	}

	@Override
	protected void PickedUpPowerup(PickupItem mCollision) {
			
	}

	@Override
	protected PlayerShip getPlayerShip() {
		return null;
	}

	@Override
	public void grantPlayerShipPowerupWeapon(WeaponTemplate Gun,
			Point AttachPoint) {
		
	}

	@Override
	public void grantPlayerShipPowerupShield() {
		
	}

	@Override
	public void drawShieldHit(Canvas canvas) {
		AIShipTemplate st = (AIShipTemplate)mTemplate;
		// save and restore keep the translation from affecting later drawing on the canvas.
		canvas.save();
		//centre the shield drawable on the asteroid's screen position
		canvas.translate(GameSpace.gameXCoodToScreen(mLoc.x) - (st.ShieldHitDraw.getShape().getWidth()*0.5f),GameSpace.gameYCoodToScreen(mLoc.y) - (st.ShieldHitDraw.getShape().getHeight()*0.5f));
		st.ShieldHitDraw.draw(canvas);
		canvas.restore();
	}

	@Override
	protected SpriteAnimationTemplate getdefaultAnimationDeathTemplate() {
		// Picks one of three medium explosions, each with about equal chance.
		double random = Math.random();
		if (random < 0.333333){
			return mDatastore.getSpriteAnimationTemplate("explosion_medium_a");
		}else if (random < 0.666666666){
			return mDatastore.getSpriteAnimationTemplate("explosion_medium_b");
		}
		return mDatastore.getSpriteAnimationTemplate("explosion_medium_c");
	}

	public float getPercentageHP() {
		// Negative hitpoints read as 0; otherwise the result is the fraction of the maximum set
		// after scaling.
		return (mCurrentHitpoints < 0? 0 : mCurrentHitpoints/mMaxHitpoints);
	}

	public float getPercentageShield() {
		return (mCurrentShield < 0? 0 : mCurrentShield/mMaxShield);
	}

	@Override
	public int getDamage(PlayerShip playerShip) {
		// Ram damage is twice the maximum hitpoints times RamDamageReduction, minus
		// AsteroidRamHullHeal when that is positive: 100 hitpoints, 0.5 and 30 give 70.
		return (playerShip.AsteroidRamHullHeal > 0? (int)((mMaxHitpoints*2)*playerShip.RamDamageReduction - playerShip.AsteroidRamHullHeal) : (int)((mMaxHitpoints*2)*playerShip.RamDamageReduction));
	}

	@Override
	protected int getFacingDirection() {
		// Truncates the accumulated angle, which is never wrapped back into 0 to 359.
		return (int)mFacingAngle;
	}

	@Override
	protected void setDefaultAnimation() {
		// Because mCurrentOrder is null, move is false, so the WAIT and IDLE branches decide the
		// animation.
		boolean move = (mCurrentOrder == null? false : mCurrentOrder.getSpeed() > 0? true:false);

		// A new animation uses WAIT when the template defines one, and IDLE otherwise.
		if (mCurrentAnimation == null){
			//currentOrders means moving
			if (move){
				mCurrentAnimation = mDatastore.getShipAnimation(ShipAnimationType.IDLE, mTemplate.getSpriteAnimation(ShipAnimationType.IDLE), mTemplate.getShapeAnimations(ShipAnimationType.IDLE), mComponents);		
			}else{
				SpriteAnimationTemplate idleAnimation = mTemplate.getSpriteAnimation(ShipAnimationType.WAIT);
				if (idleAnimation != null){
					mCurrentAnimation = mDatastore.getShipAnimation(ShipAnimationType.WAIT,idleAnimation, mTemplate.getShapeAnimations(ShipAnimationType.WAIT), mComponents);
				}else{
					mCurrentAnimation = mDatastore.getShipAnimation(ShipAnimationType.IDLE, mTemplate.getSpriteAnimation(ShipAnimationType.IDLE), mTemplate.getShapeAnimations(ShipAnimationType.IDLE), mComponents);
				}		
			}
		}else{
			ShipAnimationType sat = mCurrentAnimation.getType();
			// An animation that must complete is replaced only when it is about to finish or has
			// finished.
			if (!ShipAnimationType.mustComplete(mCurrentAnimation.getType()) || mCurrentAnimation.isAboutToFinish() || mCurrentAnimation.hasFinished()){
				if (move){
					if (sat != ShipAnimationType.IDLE){
						mCurrentAnimation.changeAnimation(ShipAnimationType.IDLE,mTemplate.getSpriteAnimation(ShipAnimationType.IDLE),mTemplate.getShapeAnimations(ShipAnimationType.IDLE));
					}
				}else if((!move && sat == ShipAnimationType.IDLE) || (!move && mCurrentAnimation.isAboutToFinish() && sat == ShipAnimationType.STOPFIRE)){
					SpriteAnimationTemplate temp = mTemplate.getSpriteAnimation(ShipAnimationType.WAIT);
					if (temp != null){
						mCurrentAnimation.changeAnimation(ShipAnimationType.WAIT,temp,mTemplate.getShapeAnimations(ShipAnimationType.WAIT));
					}else if (sat != ShipAnimationType.IDLE){
						mCurrentAnimation.changeAnimation(ShipAnimationType.IDLE,mTemplate.getSpriteAnimation(ShipAnimationType.IDLE),mTemplate.getShapeAnimations(ShipAnimationType.IDLE));								
					}	
				}
			}
		}
	}

	@Override
	public AIShipType getAIShipType() {
		return AIShipType.ASTEROID;
	}

	/**
	 * Rebinds DataStore, team and template before initShapes and init run, so shapes and stats
	 * come from the new template.
	 */
	public Asteroid reuse(AIShipTemplate shipTemplate, Team team,
			DataStore datastore, float maxxspeed, float maxyspeed) {
		mDatastore = datastore;
		mTeam = team;
		mTemplate = shipTemplate;
		
		initShapes();
		init(shipTemplate,datastore,maxxspeed,maxyspeed);
		return null;
	}

}
