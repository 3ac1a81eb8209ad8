/*
 * Abstract base for every ship: it holds the template, team, location, hitpoints, shields, weapon
 * slots, shape components and active debuffs, and supplies the frame work shared by all
 * subclasses. Each frame a subclass's update is expected to call baseUpdate, which ages the
 * shield-hit flash, rebuilds the misfire chance from debuffs, expires them and, for player-team
 * ships, runs collision tests against nearby pickups and enemy ships. Incoming damage goes through
 * shields, then armour, then hitpoints, and a kill plays the death effect and pays rewards to the
 * killing player ship. The hasUpdated and hasDrawn flags stop a ship being updated or drawn twice
 * until setNotUpdated clears them. Weapons, slots, shape components, points and debuffs come from
 * DataStore pools, and die passes them back to it.
 */
package com.ralrinix.ship;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.FloatMath;

import com.ralrinix.DataStore;
import com.ralrinix.GameMode;
import com.ralrinix.IDrawable;
import com.ralrinix.IShipSprite;
import com.ralrinix.IUpdateableObject;
import com.ralrinix.Misc;
import com.ralrinix.Point;
import com.ralrinix.SpriteAnimationTemplate;
import com.ralrinix.Team;
import com.ralrinix.grid.GameSpace;
import com.ralrinix.items.Weapon;
import com.ralrinix.items.WeaponTemplate;
import com.ralrinix.pickupitems.PickupItem;
import com.ralrinix.pickupitems.PickupItemType;
import com.ralrinix.pickupitems.PickupPowerupType;
import com.ralrinix.projectile.Debuff;
import com.ralrinix.projectile.DebuffTemplate;
import com.ralrinix.projectile.DebuffType;
import com.ralrinix.projectile.Projectile;
import com.ralrinix.sfx.SpriteSFX;

import java.lang.reflect.Array;
import java.util.ArrayList;

public abstract class Ship implements IUpdateableObject, IDrawable {

	/**
	 * Length of the shield-hit flash, compared against mDurationSinceShieldHit, which grows by
	 * Misc.RefreshTime each frame.
	 */
	private static final int DURATION_TO_DISPLAY_SHIELD_HIT = 120;
	public DataStore mDatastore;

	protected ShipTemplate mTemplate;
	protected Point mLoc;;
	
	public ArrayList<Debuff> mDebuffs = new ArrayList<Debuff>();
	
	public Team mTeam;
	public boolean mIsDead;
	/**
	 * Probability that a weapon fires normally this frame; 1 means no misfire debuff is active. It
	 * is rebuilt in every baseUpdate.
	 */
	protected float mMisFireChance;
	
	/**
	 * Copied from the killing PlayerShip when this ship dies; stays 1 otherwise.
	 */
	protected float mKillersPowerupModChance = 1;
	
	protected float mMaxHitpoints, mCurrentHitpoints;
	protected float mArmourReduction;
	protected float mShieldRegen;
	protected float mMaxShield, mCurrentShield;
	
	/**
	 * Multiplier applied to every incoming hit before the shooter's damage boost and before
	 * shields.
	 */
	protected float mGlobalDamageReduction = 1;
	
	protected ItemSlot<Weapon>[] mWeapons;
	protected boolean mShieldBeenHit;
	private int mDurationSinceShieldHit;
	
	protected IShipSprite mCurrentAnimation;
	
	protected ShapeComponent[] mComponents;
	
	/**
	 * Set at the end of baseUpdate and checked by callers through hasUpdated(); draw sets hasDrawn
	 * itself and returns early while it is set.
	 */
	protected boolean hasUpdated;
	protected boolean hasDrawn;
	
	public Ship(DataStore ds, ShipTemplate template, Team team)
	{
		this.mDatastore = ds;
		this.mTeam= team;
		this.mTemplate = template;	
		this.initShapes();
	}
	/**
	 * Builds one DataStore shape component per template shape, choosing mirrored shapes for teams
	 * with reversed bitmaps. A null template shape leaves mComponents null, which every
	 * shape-based method checks.
	 */
	protected void initShapes()
	{
		ShapeComponentTemplate[] templates = mTemplate.getShape(mTeam.mReverseBitmaps);
		if(templates != null)
		{
			this.mComponents = new ShapeComponent[templates.length];
			for (int i = 0; i < templates.length; i++) {
				this.mComponents[i] = mDatastore.getShapeComponent(templates[i]);;
			}
		}else
			this.mComponents = null;
		// The world-space component bound arrays are only needed by checkCollision, which runs
		// only for player-team ships, so only those ships allocate them, one entry per component.
		if(this.mTeam.PlayerTeam)
		{
			if(this.mComponents != null)
			{
				mySMinX = new float[this.mComponents.length];
				mySMinY = new float[this.mComponents.length];
				mySMaxX = new float[this.mComponents.length];
				mySMaxY = new float[this.mComponents.length];
			}
		}
	}
	public DataStore getDataStore()
	{
		return this.mDatastore;
	}
	/**
	 * Clears both frame guards so the next update and draw calls do real work.
	 */
	public void setNotUpdated()
	{
		this.hasUpdated = false;
		this.hasDrawn =false;
	}
	public boolean hasUpdated()
	{
		return this.hasUpdated;
	}
	/**
	 * Initialises the weapon slots of this ship from the given template.
	 */
	protected void initWeaponSlots(IShipTemplate template)
	{
		int weaponCount = template.getWeaponSlotCount();
		
		// With no slots mWeapons stays null, and getNumberOfWeaponSlots, die, reduceReloadTimes
		// and getLastSlotMountLocation all treat null as having no weapons.
		if(weaponCount == 0)
		{
			mWeapons = null;
			return;
		}

		// A generic array cannot be created directly, so it is made by reflection from the slot
		// class that Misc supplies.
		mWeapons = (ItemSlot<Weapon>[]) Array.newInstance(Misc.getWeaponSlotClass(), weaponCount);
		
		for (int i = 0; i < mWeapons.length; i++) {
			
			ItemSlot<WeaponTemplate> slot = template.getWeaponSlot(i);
			
			WeaponTemplate weaptemplate = template.getWeaponTemplate(i);
			Weapon weap = null;
			Point sp = slot.getLocation();
			// The mount point is a fresh pooled Point with the slot's coordinates, shared by the
			// weapon and its slot.
			Point p = mDatastore.getPoint(sp.x, sp.y);
			// A slot whose template has no weapon still gets an ItemSlot, holding null contents.
			if(weaptemplate != null)
				weap = weaptemplate.createInstance(this, p);
			// The slot type is read from this ship's own template, while location, shape id,
			// firing pattern and delay come from the template passed in.
			mWeapons[i] = mDatastore.getItemSlot(weap, mTemplate.getWeaponSlot(i).getSlotType(), p, slot.getShapeId(), slot.getFiringPattern(), slot.getDelay());
		}
	}
	public Point getLastSlotMountLocation()
	{
		Point loc;
		if(mWeapons != null)
		{
			// Returns the template location of the highest-index slot, or Point.Origin when the
			// ship has no slots.
			ItemSlot<WeaponTemplate> slot = mTemplate.getWeaponSlot( mWeapons.length -1);
			loc = slot.getLocation();
		}else
			loc = Point.Origin;
		return loc;
	}
	public int getNumberOfWeaponSlots()
	{
		// Returns -1, not 0, when the ship has no weapon slots.
		return mWeapons != null ? mWeapons.length : -1;
	}

	protected abstract void setDefaultAnimation();
	/**
	 * Called when the ship is killed.  
	 * Subclasses should extend this to perform any additional functions.
	 */
	public void die()
	{
		// Each weapon is told to die and recycled before its slot is recycled, and then each shape
		// component is recycled, so these objects must not be used after this call.
		if(mWeapons!= null)
		{
			for(int i=0,l=mWeapons.length;i<l;i++)
			{
				Weapon weap = mWeapons[i].getContents();
				if(weap != null)
				{
					weap.die();
					mDatastore.recycleWeapon(weap);
				}
				mDatastore.recycleItemSlot(mWeapons[i]);
			}
		}
		if(mComponents != null)
		{
			for (int i = 0,l=mComponents.length; i < l; i++) {
				mDatastore.recycleShapeComponent(mComponents[i]);
			}
		}
	}
	@Override
	public void draw(Canvas c) {
		

		// The guard makes a second draw in the same frame do nothing until setNotUpdated clears
		// it.
		if(this.hasDrawn)
			return;
		this.hasDrawn = true;
		if(mLoc != null)
		{
			// The animation is created lazily on first draw.
			if(mCurrentAnimation == null)
				this.setDefaultAnimation();

			int facedir;
			// Ships that do not face their flight direction point 180 degrees for reversed-bitmap
			// teams and 0 degrees otherwise.
			if(this.mTemplate.FaceFlyingDirection)
				facedir = getFacingDirection();
			else
				if(mTeam.mReverseBitmaps)
					facedir = 180;
				else
					facedir =0;
			mCurrentAnimation.draw(c, mLoc, facedir);
			if(this.mComponents != null)
			{
				for (int i = 0; i < mComponents.length; i++) {
					if(mComponents[i].Animation != null)
					{
						// Each component animation is drawn at the ship location plus the
						// component's offset, with the same facing as the hull.
						mComponents[i].Animation.draw(c, mLoc.x+mComponents[i].getX(), mLoc.y+mComponents[i].getY(), facedir);
					}
				}
			}
			if(this.mShieldBeenHit)
				this.drawShieldHit(c);
		}
	}
	protected abstract int getFacingDirection();
	public abstract void drawShieldHit(Canvas c);
	/**
	 * Outlines each shape component in screen coordinates, converting world coordinates through
	 * GameSpace.
	 */
	protected void drawShape(Canvas c)
	{
		if(this.mComponents != null)
		{
			Paint p = Misc.getShapeBoxPaint();
			for (int i = 0;i<mComponents.length; i++) {

				c.drawRect(
						GameSpace.gameXCoodToScreen(mLoc.x + mComponents[i].getLeft()),
						GameSpace.gameYCoodToScreen(mLoc.y + mComponents[i].getTop()),
						GameSpace.gameXCoodToScreen(mLoc.x + mComponents[i].getRight()),
						GameSpace.gameYCoodToScreen(mLoc.y + mComponents[i].getBot()),
						p);
			}
		}
	}
	protected void drawBoundingBox(Canvas c)
	{
		// Outlines the template's bounding box, mirrored for reversed teams, offset by the ship
		// location.
		RectF box = mTemplate.getBoundingBox(this.mTeam.mReverseBitmaps);
		c.drawRect(
				GameSpace.gameXCoodToScreen(mLoc.x + box.left),
				GameSpace.gameYCoodToScreen(mLoc.y + box.top),
				GameSpace.gameXCoodToScreen(mLoc.x + box.right),
				GameSpace.gameYCoodToScreen(mLoc.y + box.bottom),
				Misc.getBoundingBoxPaint());
	}

	@Override
	public abstract boolean update();
	@Override
	public int getTeamNumber()
	{
		return mTeam.mTeamNumber;
	}

	
	/**
	 * Reduces all guns cooldown/reload times
	 */
	public void reduceReloadTimes()
	{
		// Each weapon gets its own misfire roll, because hasMisFired draws a new random number on
		// every call.
		if(mWeapons != null)
		{
			for (int i = 0; i < mWeapons.length; i++) {
				Weapon w = mWeapons[i].getContents();
				if(w != null)
				{
					w.update(  this.hasMisFired());
				}
			}
		}
	}
	/**
	 * Does the update tasks common to all {@link Ship} 
	 */
	public void baseUpdate()
	{
		if(this.mShieldBeenHit)
		{
			// Once the accumulated time passes the display duration the flash flag is cleared;
			// damage resets the counter to 0 on each shield hit.
			mDurationSinceShieldHit += Misc.RefreshTime; // one frame
			if(mDurationSinceShieldHit > DURATION_TO_DISPLAY_SHIELD_HIT)
			{
				this.mShieldBeenHit = false;
			}
		}
		
		this.mMisFireChance = 1;
		
		Debuff debuff;
		DebuffTemplate debuffType;
		
		// The list is walked backwards so that removing entry i does not shift the entries not yet
		// visited.
		for (int i = mDebuffs.size()-1; i >= 0; i--) {
			
			debuff = mDebuffs.get(i);
			debuffType = debuff.mTemplate;
			
			// MisFire debuffs multiply together: two with value 0.2 give 0.8 * 0.8 = 0.64, so a
			// 36% misfire chance. Bosses use the template's separate BossValue.
			if(debuffType.Type == DebuffType.MisFire)
			{
				if(this instanceof AIShip && ((AIShipTemplate)this.mTemplate).aiShipType== AIShipType.BOSS)
					mMisFireChance *= (1-debuffType.BossValue);
				else
					mMisFireChance *= (1-debuffType.Value);
			}
			
			// A debuff whose running time reaches its Duration is removed and recycled in the same
			// frame.
			debuff.mRunningTime+= Misc.RefreshTime; // one frame
			if(debuff.mRunningTime>=debuffType.Duration)
			{
				this.mDatastore.recycleDebuff(mDebuffs.remove(i));
			}
		}
		this.checkCollision();
		
		this.hasUpdated = true;
	}
	/**
	 * @return true if the ship has misfired
	 */
	protected boolean hasMisFired()
	{
		// With no misfire debuff the chance is exactly 1, so the check short-circuits and no
		// random number is drawn. Otherwise a draw of at least mMisFireChance is a misfire.
		return mMisFireChance < 1 && mDatastore.Random.nextFloat() >= mMisFireChance;
	}
	@Override
	public RectF getBounds()
	{
		return mTemplate.getBoundingBox(this.mTeam.mReverseBitmaps);
	}
	
	@Override
	public ShapeComponent[] getShape() {
		return this.mComponents;
	}

	public int projectTimeSteps(float[] BottomLeft, float[] Bottemright, RectF playerbounds,int maxtimesteps)
	{
		//TODO ships
		return 0;
	}
	/**
	 * Applies the given debuff to this ship
	 * @param debuff
	 */
	public void addDebuff(DebuffTemplate debuff, Projectile shooter)
	{
		// Every debuff is recorded, but only MisFire on a non-asteroid also spawns a visual
		// effect.
		Debuff db =this.mDatastore.getDebuff(debuff, shooter);
		mDebuffs.add(db);
		if(debuff.Type == DebuffType.MisFire && !(this instanceof Asteroid))
		{
			RectF b = getBounds();
			// The arc's two end points are random points inside the bounding box scaled by
			// ShieldExpand, relative to mLoc, and the arc lasts as long as the debuff.
			float w = b.width() * 1 * mTemplate.ShieldExpand;
			float h = b.height() * 1 * mTemplate.ShieldExpand;
			float l = b.left  * mTemplate.ShieldExpand;
			float t = b.top  * mTemplate.ShieldExpand;
			
			float x1 = l + (mDatastore.Random.nextFloat() * w);
			float x2 = l + (mDatastore.Random.nextFloat() * w);
			
			float y1 = t + (mDatastore.Random.nextFloat() * h);
			float y2 = t + (mDatastore.Random.nextFloat() * h);
			
			mDatastore.addNewSFX(mDatastore.getArcLightning(mLoc, x1, y1, x2, y2, debuff.Duration, Color.BLUE),true);
		}
	}
	@Override
	public void damage(int damage, PlayerShip ship)
	{
		// Order is global reduction, then the killer's damage boost, then shields, then armour.
		// Example: 20 damage, reduction 1, boost 1.25 gives 25; a shield of 10 absorbs 10 and
		// leaves 15, and armour reduction 0.5 takes 7.5 off hitpoints.
		float dam = damage * mGlobalDamageReduction;

		if (ship != null)
			dam = dam * ship.mDamageBoost;

		float damageRemaining = dam;

		boolean useshields = mCurrentShield > 0;
		
		if(useshields)
		{
			mShieldBeenHit = true;
			mDurationSinceShieldHit = 0;
			
			// A shield that covers the whole hit absorbs it and the method returns, so armour and
			// hitpoints are untouched.
			if (mCurrentShield < dam)
			{
				damageRemaining = dam - mCurrentShield;
				this.mCurrentShield = 0;
			}else
			{
				this.mCurrentShield -= dam;
				return;
			}
		}
		damageRemaining = damageRemaining * this.mArmourReduction;
		
		// Damage that armour brings to exactly 0 still costs 1 hitpoint, while negative damage
		// costs nothing.
		if(damageRemaining <= 0)
		{
			
			mDatastore.Random.nextInt(Math.abs(Math.round(damageRemaining))+1);
			if(damageRemaining==0)
			{
				damageRemaining = 1;
			}else
				return;
		}
		mCurrentHitpoints -= damageRemaining;

		// The mIsDead check makes the death effects, kill count and rewards happen only once, even
		// if later hits push hitpoints further down.
		if(mCurrentHitpoints<=0 && !this.mIsDead)
		{
			this.spriteDeathAnimation();
			this.mIsDead = true;
			
			this.mDatastore.addKilledShip(this.mTemplate);
			
			if (ship != null) {
				
				this.mKillersPowerupModChance = ship.mPowerupModChance;
				
				if(ship.mShieldSteal != 0)
				{
					float steal = ship.mShieldSteal;
					
					// Shield steal is scaled by enemy size: small 1/8, medium 1/4, large 1/2,
					// asteroids nothing, and any other AI type or non-AI template the full amount.
					// A steal of 8 from a small ship gives 1.
					if (mTemplate instanceof AIShipTemplate)
					{
						switch (((AIShipTemplate)this.mTemplate).aiShipType) {
						case SMALL:
							steal *= 0.125f; 
							break;
						case MEDIUM:
							steal *= 0.25f;
							break;
						case LARGE:
							steal *= 0.50f;
							break;
						case ASTEROID:
							steal = 0;
							break;
						}
					}
					
					ship.increaseShields(steal);
				}
				// Asteroid kills also grant the killer's flat AsteroidShieldHeal, in addition to
				// any steal.
				if(ship.AsteroidShieldHeal != 0 && this instanceof Asteroid)
				{
					ship.increaseShields(ship.AsteroidShieldHeal);
				}
			}
			
		}
	}
	/**
	 * Plays the death animation and explosion sound if the grid is visible
	 */
	protected void spriteDeathAnimation()
	{
		// Falls back to the subclass default when the template has no death animation. The effect
		// and sound are only made while the grid is visible, although the kill is still recorded
		// by damage.
		SpriteAnimationTemplate t = this.mTemplate.getSpriteAnimation(ShipAnimationType.DEATH);
		if(t == null)
			t = this.getdefaultAnimationDeathTemplate();
		if(this.mDatastore.mGrid.isVisible())
		{
			SpriteSFX sfx =  this.mDatastore.getSpriteSFX(t, mDatastore.getPoint(this.mLoc.x, this.mLoc.y));
			this.mDatastore.addNewSFX(sfx,true);
			this.mDatastore.playExplosion();
		}
	}
	protected abstract SpriteAnimationTemplate getdefaultAnimationDeathTemplate();
	@Override
	public boolean updateAnimation() 
	{
		if (mCurrentAnimation != null)
		{
			
			float x;
			// The horizontal vector passed to the animation is negated for teams that do not
			// reverse their bitmaps.
			if(this.mTeam.mReverseBitmaps)
				x = this.getXVector();
			else
				x = -this.getXVector();
			// When the current animation ends or is about to end, opening fire moves on to the
			// looping firing animation and stopping fire returns to the default. Any other type
			// reaching its end throws. The method returns false in every case.
			if( mCurrentAnimation.updateAnimation(x, mWeapons) || mCurrentAnimation.isAboutToFinish())
			{
				switch (mCurrentAnimation.getType()) {
				case OPENFIRE:
					
					mCurrentAnimation.changeAnimation(ShipAnimationType.FIRING, mTemplate.getSpriteAnimation(ShipAnimationType.FIRING), this.mTemplate.getShapeAnimations(ShipAnimationType.FIRING));
					break;
				case STOPFIRE:
					
					this.setDefaultAnimation();
					break;
				default:
					throw new RuntimeException(mCurrentAnimation.getType().toString() + " is not a valid animation type to run out on a ship animation");
				}
			}
			
		}
		return false;
	}
	/**
	 * Returns a point reference to this ships absolute location
	 * @return
	 */
	public Point getAbsolutePoint()
	{
		// Returns the live location object, not a copy, so changes to it move the ship.
		return mLoc;
	}
	/**
	 * @param ship the player ship
	 * @return twice the template's hitpoints
	 */
	public int getDamage(PlayerShip ship)
	{
		
		// Ramming value of this ship: twice its template hitpoints, whatever ship is passed.
		return mTemplate.Hitpoints * 2;
	}
	public ShipType getShipType()
	{
		return mTemplate.mShipType;			
	}
	/**
	 * Uses the given amount of energy
	 * @param energy
	 */
	public abstract void useEnergy(float energy);
	/**
	 * @return this ship is dead or not
	 */
	public boolean isDead()
	{
		return this.mIsDead;
	}
	private float[] mySMinX;
	private float[] mySMinY;
	private float[] mySMaxX;
	private float[] mySMaxY;
	
	protected void checkCollision()
	{
		// Only player-team ships run collision detection; AI ships are hit only as the other party
		// in a player ship's test.
		if(this.mTeam.PlayerTeam)
		{
			int[] myEnemies = mTeam.getEnemyTeams();
			
			float shipMinX, shipMaxX, shipMinY, shipMaxY;
			float itemMinX, itemMaxX, itemMinY, itemMaxY;
			ArrayList<IUpdateableObject> shipsInTeam;
			ShapeComponent[] comps;
			
			RectF myBounds = this.getBounds();
			// Own bounding box and component boxes are turned into world coordinates once, then
			// reused against every pickup and enemy.
			float myBMinX = myBounds.left + mLoc.x;
			float myBMinY = myBounds.top + mLoc.y;
			float myBMaxX = myBounds.right + mLoc.x;
			float myBMaxY = myBounds.bottom + mLoc.y;
			
			if(mComponents != null)
			{
				for (int k = 0; k < mComponents.length; k++) {
					this.mySMinX[k] =  mComponents[k].getLeft() + mLoc.x;
					this.mySMinY[k] =  mComponents[k].getTop() + mLoc.y;
					this.mySMaxX[k] =  mComponents[k].getRight() + mLoc.x;
					this.mySMaxY[k] =  mComponents[k].getBot() + mLoc.y;
				}
			}

			// Pickups use a bounding-box overlap test only, with strict inequalities, so boxes
			// that merely touch do not count.
			ArrayList<IUpdateableObject> items = this.mDatastore.getNearbyPickupItems(mLoc);
			PickupItem item;
			for (int l = 0; l < items.size(); l++) {
				item = (PickupItem)items.get(l);

				RectF iBounds = item.getBounds();
				Point iLoc = item.getAbsolutePoint();
				
				itemMinX = iBounds.left + iLoc.x;
				itemMinY = iBounds.top + iLoc.y;
				itemMaxX = iBounds.right + iLoc.x;
				itemMaxY = iBounds.bottom + iLoc.y;

				if (itemMinX < myBMaxX
						&& itemMaxX > myBMinX
						&& itemMinY < myBMaxY
						&& itemMaxY > myBMinY)
				{
					// The item is marked picked up before its effect is applied.
					item.PickedUp = true;
					
					PlayerShip ship;
					WeaponTemplate template;
					
					switch (item.Type)
					{
						case SHIELD:
							ship = this.getPlayerShip();
							if(ship != null)
							{
								// Shield and health pickups restore Value percent of the maximum,
								// rounded up and capped at the maximum. With max shield 150 and
								// Value 10 the shield gains 15.
								ship.mCurrentShield += FloatMath.ceil(ship.mMaxShield * 0.01f * item.Value);
								if(ship.mCurrentShield > ship.mMaxShield) 
									ship.mCurrentShield = ship.mMaxShield;
							}
							break;
						case HEALTH:
							ship = this.getPlayerShip();	
							if(ship != null)
							{
								ship.mCurrentHitpoints += Math.ceil(ship.mMaxHitpoints * 0.01f * item.Value);
								if(ship.mCurrentHitpoints > ship.mMaxHitpoints) 
									ship.mCurrentHitpoints = ship.mMaxHitpoints;
							}
							break;
						case MONEY:
							mDatastore.mPickup += item.Value;
							break;
						case POWERUP:
							// Bonus weapons are picked by difficulty: the first threshold that
							// DIFFICULTY is below chooses the tier, and reaching the last
							// threshold gives the top tier. Guns mount at the bottom edge of the
							// ship's bounds, turrets at the ship's origin.
							PickupPowerupType ptype = PickupPowerupType.fromInteger(item.Value);
							switch (ptype) {
								case BONUS_GUN:
									if(mDatastore.DIFFICULTY < PickupPowerupType.DIFFGUN1)
										template = mDatastore.getWeaponTemplate(PickupPowerupType.GUN1);
									else if(mDatastore.DIFFICULTY < PickupPowerupType.DIFFGUN2)
										template = mDatastore.getWeaponTemplate(PickupPowerupType.GUN2);
									else if(mDatastore.DIFFICULTY < PickupPowerupType.DIFFGUN3)
										template = mDatastore.getWeaponTemplate(PickupPowerupType.GUN3);
									else if(mDatastore.DIFFICULTY < PickupPowerupType.DIFFGUN4)
										template = mDatastore.getWeaponTemplate(PickupPowerupType.GUN4);
									else if(mDatastore.DIFFICULTY < PickupPowerupType.DIFFGUN5)
										template = mDatastore.getWeaponTemplate(PickupPowerupType.GUN5);
									else
										template = mDatastore.getWeaponTemplate(PickupPowerupType.GUN6);
									this.grantPlayerShipPowerupWeapon(
											template, 
											mDatastore.getPoint(0,myBounds.bottom));
									break;
								case BONUS_TURRET:
									if(mDatastore.DIFFICULTY < PickupPowerupType.DIFFTUR1)
										template = mDatastore.getWeaponTemplate(PickupPowerupType.TUR1);
									else if(mDatastore.DIFFICULTY < PickupPowerupType.DIFFTUR2)
										template = mDatastore.getWeaponTemplate(PickupPowerupType.TUR2);
									else if(mDatastore.DIFFICULTY < PickupPowerupType.DIFFTUR3)
										template = mDatastore.getWeaponTemplate(PickupPowerupType.TUR3);
									else if(mDatastore.DIFFICULTY < PickupPowerupType.DIFFTUR4)
										template = mDatastore.getWeaponTemplate(PickupPowerupType.TUR4);
									else if(mDatastore.DIFFICULTY < PickupPowerupType.DIFFTUR5)
										template = mDatastore.getWeaponTemplate(PickupPowerupType.TUR5);
									else if(mDatastore.DIFFICULTY < PickupPowerupType.DIFFTUR6)
										template = mDatastore.getWeaponTemplate(PickupPowerupType.TUR6);
									else
										template = mDatastore.getWeaponTemplate(PickupPowerupType.TUR7);
									this.grantPlayerShipPowerupWeapon(
										template, 
										mDatastore.getPoint(0,0));
									 
									break;
								case BONUS_INVULNERABLE_SHIELD:
										this.grantPlayerShipPowerupShield();
									break;
							}
							break;
						case USABLE:
							PickedUpPowerup(item);
							break;
					}
				
				}
			}
			for (int i = 0; i < myEnemies.length; i++) {
				shipsInTeam = this.mDatastore.getNearbyShipsInTeam(myEnemies[i], mLoc);
				for (int j = 0; j < shipsInTeam.size(); j++) {
					
					Ship stats = (Ship)shipsInTeam.get(j);

					RectF sBounds = stats.getBounds();
					Point sLoc = stats.getAbsolutePoint();
					
					shipMinX = sBounds.left + sLoc.x;
					shipMinY = sBounds.top + sLoc.y;
					shipMaxX = sBounds.right + sLoc.x;
					shipMaxY = sBounds.bottom + sLoc.y;
					// The bounding-box test comes first so that the costlier component tests run
					// only on ships that are close.
					if (shipMinX < myBMaxX
							&& shipMaxX > myBMinX
							&& shipMinY < myBMaxY
							&& shipMaxY > myBMinY)
					{
						// Bounding boxes hit, check for shape collision.
						
						boolean hit = false;
						
						comps = stats.getShape();
						if(comps != null && mComponents!= null)
						{
							// Every enemy component is tested against every own component; the hit
							// flag and break stop both loops at the first overlap, so each enemy
							// ship deals ramming damage at most once per frame.
							for (int actual = 0;actual<comps.length && !hit; actual++) {

								shipMinX = comps[actual].getLeft() + sLoc.x;
								shipMinY = comps[actual].getTop() + sLoc.y;
								shipMaxX = comps[actual].getRight() + sLoc.x;
								shipMaxY = comps[actual].getBot() + sLoc.y;

								for (int k = 0; k < mComponents.length; k++) {
									if (shipMinX < mySMaxX[k]
											&& shipMaxX > mySMinX[k]
											&& shipMinY < mySMaxY[k]
											&& shipMaxY > mySMinY[k])
									{
										this.applyCollisionDamage(stats);
										hit = true;
										break;
									}
								}
							}
						}else if(comps != null && mComponents == null)
						{
							for (int k = 0; k < comps.length; k++) {
								shipMinX = comps[k].getLeft() + sLoc.x;
								shipMinY = comps[k].getTop() + sLoc.y;
								shipMaxX = comps[k].getRight() + sLoc.x;
								shipMaxY = comps[k].getBot() + sLoc.y;
								if (shipMinX < myBMaxX
										&& shipMaxX > myBMinX
										&& shipMinY < myBMaxY
										&& shipMaxY > myBMinY) {
									this.applyCollisionDamage(stats);
									break;
								}
							}
						}else if(comps == null && mComponents != null)
						{
							for (int k = 0; k < mComponents.length; k++) {
								if (shipMinX < mySMaxX[k]
										&& shipMaxX > mySMinX[k]
										&& shipMinY < mySMaxY[k]
										&& shipMaxY > mySMinY[k])
								{
									// One collision is counted however many components overlap.
									this.applyCollisionDamage(stats);
									break;
								}
							}
						}else
						{
							this.applyCollisionDamage(stats);
						}				
					}
				}
			}
		}
	}
	protected void applyCollisionDamage(Ship enemyShip)
	{
		// Outside two-player mode the enemy template is cast to AIShipTemplate, so every enemy met
		// there must carry one. A normal enemy takes its own max hitpoints, and the player takes
		// the enemy's max hitpoints times RamDamageReduction: max 40 and reduction 0.5 cost the
		// player 20.
		int enemydam = (int) enemyShip.mMaxHitpoints , mydam;
		mydam = Math.round(enemyShip.mMaxHitpoints * this.getPlayerShip().RamDamageReduction);
		if(mDatastore.mMode != GameMode.TWO_PLAYER)
		{
			if(((AIShipTemplate)enemyShip.mTemplate).aiShipType != AIShipType.BOSS)
			{
				enemyShip.damage(enemydam, this.getPlayerShip());
			}else 
			{
				// A boss instead takes a share of the player's max hitpoints, 7.5% or 1% with the
				// powerup shield; max 200 gives 15 or 2.
				enemydam = (int) this.mMaxHitpoints;
				if(this.getPlayerShip().hasPowerupShield())
				{
					enemyShip.damage(Math.round(enemydam * .01f), this.getPlayerShip());
				}
				else
				{
					enemyShip.damage(Math.round(enemydam * .075f), this.getPlayerShip());
				}
			}
		}else
		{
			// In two-player mode an enemy player ship's ramming damage is reduced by its own
			// RamDamageReduction.
			if(enemyShip instanceof PlayerShip)
			{
				PlayerShip epship = (PlayerShip)enemyShip;
				enemydam = (int) (Math.round(epship.mMaxHitpoints) * epship.RamDamageReduction);
				mydam = Math.round(enemyShip.mMaxHitpoints * this.getPlayerShip().RamDamageReduction);
				enemyShip.damage(enemydam, this.getPlayerShip());
			}else
			{
				enemyShip.damage(enemydam, this.getPlayerShip());
			}
		}
		// The asteroid hull heal is added before the ram damage and the total is then capped, so
		// the heal can offset damage taken in the same hit. The ship's own damage is applied with
		// a null killer, so no damage boost or kill rewards apply.
		if(this.getPlayerShip().AsteroidRamHullHeal > 0 && enemyShip instanceof Asteroid)
		{
			this.mCurrentHitpoints += this.getPlayerShip().AsteroidRamHullHeal;
			this.damage(mydam, null);
			
			if(this.mCurrentHitpoints > this.mMaxHitpoints)
				this.mCurrentHitpoints = this.mMaxHitpoints;
		}else
			this.damage(mydam, null);
	}

	public abstract void grantPlayerShipPowerupShield();

	public abstract void grantPlayerShipPowerupWeapon(WeaponTemplate weaponTemplate, Point relativeLocation);
	
	protected abstract void PickedUpPowerup(PickupItem item);
	protected abstract PlayerShip getPlayerShip();
}
