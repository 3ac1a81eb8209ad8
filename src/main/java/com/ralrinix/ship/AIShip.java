/*
 * Runs an enemy or helper ship that works through a formation template's ordered list of orders.
 * Each tick, update runs the base update and handles finishing or death, including the pickup drop
 * roll. It then calls followFormation to move the ship along the current path, fires weapons,
 * reduces reload times and regenerates shields. processToNextMoveOrder carries out the instant
 * orders (fire, animation, repeat, spawn) and stops at the first move or follow order. Instances
 * are reset through init, either from the constructor or from reuse, and die hands non-boss ships
 * to recycleAIShip.
 */
package com.ralrinix.ship;

import android.graphics.Canvas;

import com.ralrinix.DataStore;
import com.ralrinix.GameMode;
import com.ralrinix.Misc;
import com.ralrinix.Point;
import com.ralrinix.SpriteAnimationTemplate;
import com.ralrinix.Team;
import com.ralrinix.formation.Formation;
import com.ralrinix.formation.FormationMoveType;
import com.ralrinix.formation.FormationPath;
import com.ralrinix.formation.FormationPathCircle;
import com.ralrinix.formation.FormationPathFollow;
import com.ralrinix.formation.FormationPathStraight;
import com.ralrinix.formation.FormationPathTemplateAnimation;
import com.ralrinix.formation.FormationPathTemplateFire;
import com.ralrinix.formation.FormationPathTemplateFollow;
import com.ralrinix.formation.FormationPathTemplateMove;
import com.ralrinix.formation.FormationPathTemplateRepeat;
import com.ralrinix.formation.FormationPathTemplateSpawn;
import com.ralrinix.formation.FormationPathType;
import com.ralrinix.formation.FormationTemplate;
import com.ralrinix.formation.FormationType;
import com.ralrinix.formation.IFormationOrderTemplate;
import com.ralrinix.formation.IFormationPath;
import com.ralrinix.grid.GameSpace;
import com.ralrinix.items.Weapon;
import com.ralrinix.items.WeaponTemplate;
import com.ralrinix.pickupitems.PickupItem;
import com.ralrinix.pickupitems.PickupItemType;
import com.ralrinix.pickupitems.PickupPowerupType;
import com.ralrinix.projectile.Debuff;
import com.ralrinix.projectile.ProjectileType;
import com.ralrinix.sfx.SpriteSFX;

import java.util.ArrayList;

public class AIShip extends Ship {
	/**
	 * The active move or follow path. It is null before the first move order, and the previous
	 * path is returned to the matching datastore pool when a move order replaces it.
	 */
	private IFormationPath mCurrentOrder;
	/**
	 * Set when the orders run out or a move template yields no path; the next update then calls
	 * die and returns true.
	 */
	private boolean mFinishedFormation = false;
	private FormationTemplate mFormation;
	/**
	 * Index of the next order to read; 0 means not started, and followFormation begins reading at
	 * 1. A Repeat order can still jump back to any index.
	 */
	private int mFormationIndex = 0;
	/**
	 * Time spent in the current path, in Misc.RefreshTime steps. Any overshoot past the end of a
	 * path is carried into the next path.
	 */
	private int mTimeSinceLastStep = 0;
	/**
	 * This ship's slot in the formation, used to look up that slot's rotation in
	 * mFormation.mShipForm.
	 */
	public int FormationIndex;
	private boolean mIsFiring = false;
	/**
	 * Weapon slot pattern chosen by the last fire order; -1 makes fireWeapons use every slot.
	 */
	private int mFiringPattern = -1;
	private Ship mTarget = null;
	/**
	 * Snapshot of each slot's contents taken in init, kept parallel to mWeapons so fireWeapon can
	 * index both arrays the same way.
	 */
	private Weapon[] mLocalWeapons; 
	public boolean mReverseHorPaths;
	/**
	 * Marks that mFacingAngle, in radians, still has to be turned into degrees. getFacingDirection
	 * does this and caches the result in mLastAngle.
	 */
	private boolean mChangedAngle;
	private double mFacingAngle;
	private int mLastAngle;
	/**
	 * The ship that spawned this one. Follow orders use it as their anchor, and the powerup
	 * methods cast it to PlayerShip.
	 */
	private Ship mSpawnShip;
	
	public AIShip(AIShipTemplate template, Team team, FormationTemplate formation, DataStore datastore, 
			boolean reversehor, int index, float hitpointmulti) {
		super(datastore, template, team);
		init(template, team, formation, datastore, reversehor, index, hitpointmulti);
	}
	
	/**
	 * Resets every per-life field so a pooled instance behaves like a new one, and returns any old
	 * animation to the pool first. Enemy stats grow with difficulty: a BLOCK with 1000 hitpoints
	 * at DIFFICULTY 5 and multiplier 1 gets 1000 + 200*5 = 2000, while an ordinary ship gets only
	 * 1000 + 2.5*5 = 1012.5.
	 */
	protected void init(AIShipTemplate template, Team team, FormationTemplate formation, DataStore datastore, 
			boolean reversehor, int index, float hitpointmulti) {
		if (mCurrentAnimation != null) {
			mDatastore.recycleShipAnimation((ShipAnimation)mCurrentAnimation);			
		}
		mCurrentAnimation = null;
		mIsDead = false;
		mShieldBeenHit = false;
		mFinishedFormation = false;
		mIsFiring = false;
		hasUpdated = false;
		hasDrawn = false;
		mCurrentOrder = null;
		mFormationIndex = 0;
		mTimeSinceLastStep = 0;

		this.FormationIndex = index;
		this.mFormation = formation;
		// Stored as a damage multiplier, so a template ArmourReduction of 0.3 becomes 0.7.
		mArmourReduction = 1.0f - template.ArmourReduction;
		mCurrentHitpoints = template.Hitpoints;
		
		if (!mTeam.PlayerTeam) {
			
			if (template.aiShipType == AIShipType.BLOCK) {
				mCurrentHitpoints = template.Hitpoints + (template.Hitpoints * 0.20f) * datastore.DIFFICULTY*hitpointmulti;
				mCurrentShield = template.Shield + (template.Shield * 0.20f) * datastore.DIFFICULTY*hitpointmulti;
			} else if (template.aiShipType == AIShipType.BLOCK_TURRET) {
				mCurrentHitpoints = template.Hitpoints + (template.Hitpoints * 0.20f) * datastore.DIFFICULTY*hitpointmulti;
				mCurrentShield = template.Shield + (template.Shield * 0.20f) * datastore.DIFFICULTY*hitpointmulti;				
			} else if (template.aiShipType == AIShipType.BOSS) {
				mCurrentHitpoints = template.Hitpoints + 3000 + (template.Hitpoints * 0.20f) * datastore.DIFFICULTY*hitpointmulti;
				mCurrentShield = template.Shield +  3000+ (template.Shield * 0.20f) * datastore.DIFFICULTY*hitpointmulti;
				// Only the boss branch sets mMaxShield to the scaled shield.
				mMaxShield = mCurrentShield;
			}else {
				mCurrentHitpoints = template.Hitpoints + (template.Hitpoints * 0.0025f) * datastore.DIFFICULTY*hitpointmulti;				
				mCurrentShield = template.Shield + (template.Shield * 0.0025f) * datastore.DIFFICULTY*hitpointmulti;				
			}
		} else {			
			// Player-team ships skip difficulty scaling and take the player's bonus multipliers
			// instead.
			mShieldRegen *= mDatastore.PlayerBonuses.ShieldRegen;
			mMaxShield *= mDatastore.PlayerBonuses.MaxShield;
			mArmourReduction *=  mDatastore.PlayerBonuses.ArmourReduction;
		}
		// Taken after scaling so getPercentageHP starts at 1.
		mMaxHitpoints = mCurrentHitpoints;
		mReverseHorPaths = reversehor;
		initWeaponSlots(template);
		if (mWeapons != null) {
			int size = mWeapons.length;
			mLocalWeapons = new Weapon[size];
			for (int i=0;i<size;i++) {
				mLocalWeapons[i] = mWeapons[i].getContents();
			}
		}
		
	}
	
	/**
	 * The first call only starts the formation. Later calls add one refresh step and let the
	 * current order place mLoc. When the order reports it is done, its duration is subtracted: for
	 * a 500-long path and a time of 520, the next path starts at 20.
	 */
	public void followFormation() {		
		if (mFormationIndex == 0) {
			mFormationIndex = 1;
			processToNextMoveOrder();
		} else {
			mTimeSinceLastStep+=Misc.RefreshTime;
			// A null template marks a follow path. Non-straight moves change direction along the
			// way, so their facing is refreshed every tick; straight moves set it once when they
			// start.
			if (mCurrentOrder.getTemplate() != null)
				if (mCurrentOrder.getTemplate().MoveType != FormationMoveType.STRAIGHT) {
					mChangedAngle = true;
					mFacingAngle = mCurrentOrder.getFacingAngle();
			}			
			// When the final order completes, processToNextMoveOrder sets mFinishedFormation, and
			// update then dies before calling this again.
			if (mCurrentOrder.setLocationOnShip(mLoc,mTimeSinceLastStep)) {
				mTimeSinceLastStep -= mCurrentOrder.getTimeToFinish();
				mFormationIndex++;
				processToNextMoveOrder();
				if (mCurrentOrder == null)
					this.mFinishedFormation = true;
			}						
		}		
	}
	
		
	/**
	 * Carries out the orders from mFormationIndex onward. Instant orders advance the index and the
	 * loop goes on, while a move or follow order becomes mCurrentOrder and returns with the index
	 * still on it. If the list runs out, the formation is marked finished.
	 */
	private void processToNextMoveOrder() {
		while (mFormationIndex < mFormation.getNumberPaths()) {
			IFormationOrderTemplate orderTemplate = mFormation.getPath(mFormationIndex);
			FormationPathType ftype = orderTemplate.getType();
			if (ftype == FormationPathType.Fire)	{
				FormationPathTemplateFire fireOrderTemplate = (FormationPathTemplateFire)orderTemplate;
				mIsFiring = fireOrderTemplate.isStartFire();
				mFiringPattern = fireOrderTemplate.getPatternId();
				// Matching weapons wait for the order delay plus the OPENFIRE animation length
				// plus the slot's own delay, e.g. 100 + 300 + 50 = 450. A delay of -1 is replaced
				// once by a random value below the first matching weapon's reload time, and later
				// slots reuse that value.
				if (mIsFiring) {
					int delay = fireOrderTemplate.getDelay();
					int animdelay = 0;
					SpriteAnimationTemplate template = mTemplate.getSpriteAnimation(ShipAnimationType.OPENFIRE);
					if (template != null) {
						// Before any move order the ship has no animation yet, so one is made.
						if (mCurrentAnimation == null)
							mCurrentAnimation = new ShipAnimation(ShipAnimationType.OPENFIRE,template
									,mTemplate.getShapeAnimations(ShipAnimationType.OPENFIRE),this.getShape());
						else
							mCurrentAnimation.changeAnimation(ShipAnimationType.OPENFIRE,template
									,mTemplate.getShapeAnimations(ShipAnimationType.OPENFIRE));
						animdelay = template.getTotalLength();					
					}
					
					if (mWeapons != null) {
						for (int i=0;i<mWeapons.length;i++) {
							Weapon weap = mWeapons[i].getContents();
							if (mWeapons[i].mFiringPattern == mFiringPattern) {
								if (delay == -1)
									delay = mDatastore.Random.nextInt(weap.getReloadTime());
								weap.addDelay(delay +animdelay+mWeapons[i].mDelay);
							}
						}
					}
				} else {
					int delay = fireOrderTemplate.getDelay();
					SpriteAnimationTemplate template = mTemplate.getSpriteAnimation(ShipAnimationType.STOPFIRE);
					if (template != null) {
						if (mCurrentAnimation == null)
							mCurrentAnimation = new ShipAnimation(ShipAnimationType.STOPFIRE,template
									,mTemplate.getShapeAnimations(ShipAnimationType.STOPFIRE),this.getShape());
						else
							mCurrentAnimation.changeAnimation(ShipAnimationType.STOPFIRE,template
									,mTemplate.getShapeAnimations(ShipAnimationType.STOPFIRE));
					}					
					if (mWeapons != null) {
						for (int i=0;i<mWeapons.length;i++) {
							Weapon weap = mWeapons[i].getContents();
							if (delay == -1)
								delay = mDatastore.Random.nextInt(weap.getReloadTime());
							weap.addDelay(delay*-1);
						}
					}
				}
				// The target is chosen by the fire template after both the start and the stop
				// case.
				mTarget = fireOrderTemplate.getTarget(this, mDatastore);
			} else if (ftype == FormationPathType.Animation) {
				FormationPathTemplateAnimation animationTemplate = (FormationPathTemplateAnimation)orderTemplate;
				ShipAnimationType type = animationTemplate.AnimationType;
				if (mCurrentAnimation == null) {
					mCurrentAnimation = new ShipAnimation(type,mTemplate.getSpriteAnimation(type)
																,mTemplate.getShapeAnimations(type),this.getShape());
				} else {
					mCurrentAnimation.changeAnimation(type,mTemplate.getSpriteAnimation(type)
							,mTemplate.getShapeAnimations(type));	
				}
			} else if (ftype == FormationPathType.Repeat) {		
					// The index is set to MoveToIndex and then incremented at the end of the loop,
					// so a MoveToIndex of 3 continues at order 4.
					FormationPathTemplateRepeat endlessRepeatOrder = (FormationPathTemplateRepeat)orderTemplate;
					mFormationIndex = endlessRepeatOrder.MoveToIndex;					
			} else if (ftype == FormationPathType.Spawn) {
				// Builds a new formation from the named template, flipping it at random only when
				// the template allows. BOSS_SPAWN formations receive this ship as their parent,
				// while others use the template's hitpoint multiplier. The new formation is added
				// to ActiveFormations.
				FormationPathTemplateSpawn spawnOrder = (FormationPathTemplateSpawn)orderTemplate;
				FormationTemplate template = mDatastore.getFormationTemplate(spawnOrder.SpawnFormation);
				Formation spawnform;
				if (template.Type == FormationType.BOSS_SPAWN) {
					spawnform = new Formation((AIShipTemplate)mDatastore.getShipTemplate(spawnOrder.Ship),
						template, this.mTeam,template.canReverse() ? mDatastore.Random.nextBoolean(): false,
						mDatastore,this);					
				} else {
					spawnform = new Formation((AIShipTemplate)mDatastore.getShipTemplate(spawnOrder.Ship),
						template, this.mTeam,template.canReverse() ? mDatastore.Random.nextBoolean(): false,
						mDatastore,false,template.Hitpointmultiplier);
				}
				mDatastore.ActiveFormations.add(spawnform);			
			} else if (ftype == FormationPathType.Follow) {
				FormationPathTemplateFollow followOrder = (FormationPathTemplateFollow)orderTemplate;
				// Needs mSpawnShip to be set. The current offset from it is passed in so the path
				// keeps this ship's position relative to its anchor.
				FormationPathFollow path = mDatastore.getFormationPathFollow(mSpawnShip, 
						mLoc.x - mSpawnShip.mLoc.x,mLoc.y - mSpawnShip.mLoc.y,followOrder);
				mCurrentOrder = path;
				return;
			} else {
				FormationPathTemplateMove moveOrder = (FormationPathTemplateMove)orderTemplate;
				// The path is built from the current location, using the ship template's speed
				// modifier and this slot's rotation.
				FormationPath path = moveOrder.createInstance(mDatastore, mLoc,mReverseHorPaths,
						(((AIShipTemplate)this.mTemplate).Speedmodifier), mFormation.mShipForm[FormationIndex].mRotate);				
				if (path == null)
					mFinishedFormation = true;
				// The old path goes back to the pool for its kind: straight templates to one pool,
				// other templates to the circle pool, and a null template to the follow pool.
				if (mCurrentOrder != null)
					if (mCurrentOrder.getTemplate() != null)
						if (mCurrentOrder.getTemplate().MoveType == FormationMoveType.STRAIGHT)
							mDatastore.recycleFormationPathStraight((FormationPathStraight)mCurrentOrder);
						else 
							mDatastore.recycleFormationPathCircle((FormationPathCircle)mCurrentOrder);
					else 
						mDatastore.recycleFormationPathFollow((FormationPathFollow)mCurrentOrder);
				mCurrentOrder = path;					
				// A null path ends the formation, and leaves no facing to take.
				if (mTemplate.FaceFlyingDirection)
					if (mCurrentOrder != null && mCurrentOrder.getSpeed() > 0.0f)  {
						mChangedAngle = true;
						mFacingAngle = mCurrentOrder.getFacingAngle();					
					}
				// Picks idle or wait according to whether the new path moves.
				setDefaultAnimation();
				return;
			}
			// Reached only after instant orders.
			mFormationIndex++;
		}		
		mFinishedFormation = true;
	}
	
	/**
	 * Writes into the existing Point when there is one, and takes a pooled point only the first
	 * time.
	 */
	public void setLocation(float x,float y) {
		if (mLoc == null)
			mLoc = mDatastore.getPoint(x, y);
		else {
			mLoc.x = x;
			mLoc.y = y;
		}
	}
	
	public void setSpawnShip(Ship ship) {
		mSpawnShip = ship;
	}
	
	/**
	 * Adopts the caller's Point itself, so later path movement changes that same object.
	 */
	public void setLocation(Point loc) {
		mLoc = loc;
	}
		
	/**
	 * Returns true once the ship is done this tick: it finished its formation, it died, or it is a
	 * boss that has left the game bounds. The hasUpdated guard stops a second update in the same
	 * tick.
	 */
	public boolean update() {
		if (hasUpdated)
			return false;
		baseUpdate();
		if (mFinishedFormation) {
			die();			
			return true;
		}		
		if (mIsDead) {
			die();
			final DataStore mDataStore = mDatastore;
			double random = mDataStore.Random.nextDouble();
			double chanceMod = 1.0;
			// chanceMod works as an exponent: a drop happens when random >= 0.98^chanceMod. That
			// gives SMALL 2% and LARGE 1 - 0.9604 = 3.96%. For a boss the mod is 0, the threshold
			// is 1, and nextDouble never reaches it.
			switch (((AIShipTemplate)mTemplate).aiShipType) {
				case SMALL:
					chanceMod = 1;
					break;
				case MEDIUM:
					chanceMod = 1.5;
					break;
				case LARGE:
					chanceMod = 2.0;
					break;
				case VERY_LARGE:
					chanceMod = 3.0;
					break;
				case BOSS:
					chanceMod = 0.0;
					break;
				case BLOCK:
					chanceMod = 3.0;
					break;
				case BLOCK_TURRET:
					chanceMod = 10.0;
					break;
			}
			// The killer's powerup chance scales the exponent further.
			chanceMod *= (double)mKillersPowerupModChance;
			// Shop previews never drop pickups.
			if (mDataStore.mMode != GameMode.SHOP_PREVIEW)
			{
				if (random >= Math.pow(0.98,chanceMod)) {
					PickupItem item;
					// The nested thresholds rise as the random value climbs. With a mod of 1 this
					// gives health 0.4%, shield 0.4%, money 0.7%, usable 0.25% and powerup 0.25%.
					if (random >= Math.pow(0.996,chanceMod)) {
						final SpriteAnimationTemplate sprite = mDataStore.getSpriteAnimationTemplate("pickup_health");
						item = new PickupItem(PickupItemType.HEALTH,mDataStore,20,mLoc.x, mLoc.y,sprite);
					} else if (random >= Math.pow(0.992,chanceMod)) {
						final SpriteAnimationTemplate sprite = mDataStore.getSpriteAnimationTemplate("pickup_shield");
						item = new PickupItem(PickupItemType.SHIELD,mDataStore,25,mLoc.x, mLoc.y,sprite);
					} else {
						if (random >= Math.pow(0.985f,chanceMod)) {
							SpriteAnimationTemplate sprite = mDataStore.getSpriteAnimationTemplate("pickup_money");
							// Money above each step is reduced using integer division: a Score of
							// 1300 gives 1060, 700 gives 566 and 300 gives 250.
							int cash = ((AIShipTemplate)mTemplate).Score;
							if (cash > 1000)
								cash = (((cash-1000) / 5) + 1000);
							else if (cash > 500)
								cash = (((cash-500) / 3) + 500);
							else if (cash > 200)
								cash = ((cash-200) / 2) + 200;
							item = new PickupItem(PickupItemType.MONEY,mDataStore,cash,mLoc.x, mLoc.y,sprite);
						} else if (random >= Math.pow(0.9825f,chanceMod)) {
							SpriteAnimationTemplate sprite = mDataStore.getSpriteAnimationTemplate("pickup_usable");
							item = new PickupItem(PickupItemType.USABLE,mDataStore,1,mLoc.x, mLoc.y,sprite);
						} else {
							SpriteAnimationTemplate sprite = mDataStore.getSpriteAnimationTemplate("pickup_powerup");
							item = new PickupItem(PickupItemType.POWERUP,mDataStore,mDataStore.Random.nextInt(PickupPowerupType.Length),mLoc.x,mLoc.y,sprite);
						}						
					}
					mDataStore.mGrid.addNewPickupItem(item);				
				}
			}
			// A boss death kills every living defence block and empties the list, walking
			// backwards so the removals do not shift the indices still to be visited.
			if (((AIShipTemplate)mTemplate).aiShipType == AIShipType.BOSS) {
				final ArrayList<AIShip> defblocks = mDataStore.mEnemyBossDef;
				int size = defblocks.size();
				for (int i=size-1;i >=0;i--) {
					AIShip ship = defblocks.get(i);
					if (!ship.mIsDead) {
						ship.mIsDead = true;
						ship.spriteDeathAnimation();
					}
					defblocks.remove(i);
				}
			}
			return true;
		}
		followFormation();
		
		// Bosses are only culled off-screen once they are past their first order, which lets them
		// start outside the bounds. This path returns without calling die.
		if (mFormationIndex > 1) {
			if (((AIShipTemplate)mTemplate).aiShipType == AIShipType.BOSS)
				if (GameSpace.isOutsideGameBounds(mLoc)) {
					return true;
				}
		}
		// A dead target is swapped for the closest enemy before firing.
		if (mIsFiring) {
			if (mTarget != null)
				if (mTarget.mIsDead)
					mTarget = Misc.getClosestEnemyShip(this, mDatastore, null);
			fireWeapons(mTarget);
		}
		reduceReloadTimes();
		final AIShipTemplate template = (AIShipTemplate) mTemplate;
		// Uses the template's regeneration rate, capped at mMaxShield.
		if (template.ShieldRegen > 0) {
			mCurrentShield+=template.ShieldRegen;
			if (mCurrentShield > mMaxShield)
				mCurrentShield = mMaxShield;
		}
		return false;
	}
	
	/**
	 * Ships outside the visible bounds hold their fire. With pattern -1 every slot fires;
	 * otherwise only slots of that pattern fire.
	 */
	public void fireWeapons(Ship target) {
		if (mWeapons == null)
			return;
		if (GameSpace.isOutsideVisibleBounds(mLoc))
			return;
			for (int i=0;i<mWeapons.length;i++) {
				if (mFiringPattern == -1 || mWeapons[i].mFiringPattern == mFiringPattern)
					fireWeapon(target,i);
			}		
	}
	
	/**
	 * With no target, turrets and homing weapons aim at the closest enemy, while other weapons
	 * fire with a null target. The misfire check runs for each shot.
	 */
	public void fireWeapon(Ship target,int index) {
		if (mWeapons == null)
			return;
		final Weapon localWeapon = mLocalWeapons[index];
		if (localWeapon == null)
			return;
		if (target == null)
			if (localWeapon.mTemplate.IsTurret || localWeapon.mTemplate.mProjectile.Type == ProjectileType.HOMING) {
				localWeapon.fire(Misc.getClosestEnemyShip(this, mDatastore, null), FireMode.FULLFIRE,hasMisFired());
				return;
			}
		localWeapon.fire(target, FireMode.FULLFIRE,hasMisFired());
	}
	
	public float getXVector() {
		return mCurrentOrder == null ?  0.0f :mCurrentOrder.getXVector();
	}
	
	public float getYVector() {
		return mCurrentOrder == null ?  0.0f :mCurrentOrder.getYVector();
	}
	/**
	 * A fixed speed, independent of the path being followed.
	 */
	public float getSpeed() {
		return 7.0f;
	}
	
	/**
	 * AI ships have no energy cost.
	 */
	public void useEnergy(float energy) {
		return;
	}
	@Override
	public void drawShieldHit(Canvas canvas) {
		final AIShipTemplate template = ((AIShipTemplate)mTemplate);
		canvas.save();
		canvas.translate(
				GameSpace.gameXCoodToScreen(mLoc.x) - template.ShieldHitDraw.getShape().getWidth()*0.5f, 
				GameSpace.gameYCoodToScreen(mLoc.y) - template.ShieldHitDraw.getShape().getHeight() * 0.5f);
		template.ShieldHitDraw.draw(canvas);
		canvas.restore();		
	}
	
	@Override
	protected void spriteDeathAnimation() {
		AIShipTemplate template = (AIShipTemplate)mTemplate;
		if (template.aiShipType == AIShipType.BOSS) {		
			DataStore mDataStore = mDatastore;
			int size = (mTemplate.Hitpoints / 5000) + 40;
			float width = this.getBounds().width();
			float height = this.getBounds().height();
			for (int i=0;i <size;i++) {
				double rand = Math.random();
				Point p = mDataStore.getPoint(
						mLoc.x + (Math.random()-0.5) * width
						, mLoc.y + (Math.random()-0.5) * height);
				SpriteAnimationTemplate sprite = null;
				if (rand < 0.333333)
					sprite = mDataStore.getSpriteAnimationTemplate("explosion_medium_a");
				else if (rand < 0.666666666)
					sprite = mDataStore.getSpriteAnimationTemplate("explosion_medium_b");
				else 
					sprite = mDataStore.getSpriteAnimationTemplate("explosion_medium_c");
				SpriteSFX sfx = mDataStore.getSpriteSFX(sprite,p,
						i*40);
				mDataStore.addNewSFX(sfx,true);
				mDatastore.playExplosionDelayed(i*40);
				
			}
		} else {
			super.spriteDeathAnimation();
		}
	}
	
	@Override
	protected SpriteAnimationTemplate getdefaultAnimationDeathTemplate() {
		double rand = Math.random();		
		if (((AIShipTemplate)mTemplate).aiShipType == AIShipType.SMALL) { 
			return Math.random() > 0.5 ? 
					mDatastore.getSpriteAnimationTemplate("explosion_small_a") :
					mDatastore.getSpriteAnimationTemplate("explosion_small_b");					
		}
		if (rand < 0.333333)
			return mDatastore.getSpriteAnimationTemplate("explosion_medium_a");
		else if (rand < 0.666666666)
			return mDatastore.getSpriteAnimationTemplate("explosion_medium_b");
		else 
			return mDatastore.getSpriteAnimationTemplate("explosion_medium_c");		
	}
	
	public float getPercentageHP() {
		// Negative hitpoints read as 0.
		return mCurrentHitpoints < 0.0f ? 0.0f : mCurrentHitpoints/mMaxHitpoints;
	}
	
	public float getPercentageShield() {
		return mCurrentShield < 0.0f ? 0.0f : mCurrentShield/mMaxShield;
	}
	
	@Override
	public int getDamage(PlayerShip ship)
	{
		// Ramming damage: a boss deals 100 times its maximum hitpoints. Other ships deal twice
		// their maximum hitpoints scaled by the player's reduction, e.g. 500 * 2 * 0.5 = 500.
		if (((AIShipTemplate)mTemplate).aiShipType == AIShipType.BOSS)
			return (int)(mMaxHitpoints * 100f);
		return (int)(mMaxHitpoints* 2f * ship.RamDamageReduction);
	}
	
	@Override
	protected int getFacingDirection() {
		if (this.mChangedAngle) {
			mLastAngle = (int) (Math.toDegrees(mFacingAngle)-90);
			mChangedAngle = false;
		}
		return mLastAngle;
	}
	
	@Override
	protected void setDefaultAnimation() {
		boolean moving = mCurrentOrder == null?false:
								mCurrentOrder.getSpeed() > 0.0f ? true : false;
		if (mCurrentAnimation == null) {
			if (moving) {				
				mCurrentAnimation = mDatastore.getShipAnimation(ShipAnimationType.IDLE,
						mTemplate.getSpriteAnimation(ShipAnimationType.IDLE)
						,mTemplate.getShapeAnimations(ShipAnimationType.IDLE),mComponents);			
			} else {
				SpriteAnimationTemplate temp = mTemplate.getSpriteAnimation(ShipAnimationType.WAIT);
				// wait
				if (temp != null)
					mCurrentAnimation = mDatastore.getShipAnimation(ShipAnimationType.WAIT,
							temp,mTemplate.getShapeAnimations(ShipAnimationType.WAIT),mComponents);
				else
					// stay idle 
					mCurrentAnimation = mDatastore.getShipAnimation(ShipAnimationType.IDLE, mTemplate.getSpriteAnimation(ShipAnimationType.IDLE)
							,mTemplate.getShapeAnimations(ShipAnimationType.IDLE),mComponents);
			}
		} else {
			ShipAnimationType type = mCurrentAnimation.getType();
			if (!ShipAnimationType.mustComplete(mCurrentAnimation.getType())
					|| mCurrentAnimation.isAboutToFinish() || mCurrentAnimation.hasFinished()) {
				// if current not must complete
				if (moving && type != ShipAnimationType.IDLE)
					mCurrentAnimation.changeAnimation(ShipAnimationType.IDLE, mTemplate.getSpriteAnimation(ShipAnimationType.IDLE)
							,mTemplate.getShapeAnimations(ShipAnimationType.IDLE));
				else if ((!moving && type == ShipAnimationType.IDLE) || 
						(!moving && mCurrentAnimation.isAboutToFinish() && 
						type == ShipAnimationType.STOPFIRE)) {
					SpriteAnimationTemplate temp = mTemplate.getSpriteAnimation(ShipAnimationType.WAIT);
					if (temp != null)
						mCurrentAnimation.changeAnimation(ShipAnimationType.WAIT, temp
							,mTemplate.getShapeAnimations(ShipAnimationType.WAIT));
					else if (type != ShipAnimationType.IDLE)
						mCurrentAnimation.changeAnimation(ShipAnimationType.IDLE, mTemplate.getSpriteAnimation(ShipAnimationType.IDLE)
								,mTemplate.getShapeAnimations(ShipAnimationType.IDLE));						
				}
			}			
		}
	}
	
	@Override
	public void die() {
		super.die();
		if (mDebuffs != null) {
			for (Debuff debuff : mDebuffs)
				mDatastore.recycleDebuff(debuff);
			mDebuffs.clear();
		}
		if (((AIShipTemplate)mTemplate).aiShipType == AIShipType.BOSS) {
			mDatastore.mEnemyBoss = null;
		} else {			
			mDatastore.recycleAIShip(this);
		}
	}
	
	@Override
	public AIShipType getAIShipType() {
		return ((AIShipTemplate)mTemplate).aiShipType;
	}

	/**
	 * Resets the base fields and shapes before init, because init reads mTeam and the template's
	 * animations; returns this so the caller can chain.
	 */
	public AIShip reuse(AIShipTemplate template, Team team,
			FormationTemplate formation, DataStore datastore, boolean reversehor, int index
			,float hitpointmultiplier) {
		this.mDatastore = datastore;
		this.mTeam = team;
		this.mTemplate = template;
		initShapes();
		init(template,team,formation,datastore,reversehor,index,hitpointmultiplier);
		return this;
	}
	
	@Override
	protected void PickedUpPowerup(PickupItem item) {
		if (mSpawnShip !=null && mSpawnShip instanceof PlayerShip) {
			final PlayerShip ship = (PlayerShip)mSpawnShip;
			if (ship.mUsableUsesLeft < ship.mUsableAction.Uses) {
				ship.mUsableUsesLeft+=item.Value;				
				return;
			}
		}
		int p=(1000 + (10*(mDatastore.DIFFICULTY)));
		mDatastore.mPickup+=p;
		item.ChangeToCreditsNum = p;
		item.ChangeToCredits = true;
	}

	@Override
	protected PlayerShip getPlayerShip() {
		return mTeam.PlayerTeam ? (PlayerShip)mSpawnShip : null;
	}
	
	@Override
	public void grantPlayerShipPowerupWeapon(WeaponTemplate template,Point p) {
		getPlayerShip().grantPlayerShipPowerupWeapon(template,p);		
	}
	
	@Override
	public void grantPlayerShipPowerupShield() {
		getPlayerShip().grantPlayerShipPowerupShield();
	}
}
