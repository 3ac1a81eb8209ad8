/*
 * Builds and runs the player-controlled ship. The constructor folds the hull, every fitted item
 * and the datastore's player bonuses into fixed stats, a shield colour and cached drawables. Each
 * update() then moves the ship, fires its weapons, regenerates energy, shields and bonus healing,
 * and counts down powerups. Movement comes from touch orders or from tilt-sensor input, depending
 * on control and game mode. Touch orders share mOrder, mOrderFinished and mAIDodgePoint between
 * the order-issuing methods, the periodic evade check and plain order movement. A single
 * mTimeWithPowerup timer serves both powerup kinds, which replace each other when granted.
 */
package com.ralrinix.ship;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Vibrator;
import android.util.FloatMath;

import com.ralrinix.ControlMode;
import com.ralrinix.DataStore;
import com.ralrinix.DisplayOrders;
import com.ralrinix.GameMode;
import com.ralrinix.IUpdateableObject;
import com.ralrinix.Misc;
import com.ralrinix.PlayerMission;
import com.ralrinix.Point;
import com.ralrinix.SpriteAnimationTemplate;
import com.ralrinix.SpriteShipMovement;
import com.ralrinix.Team;
import com.ralrinix.VibrationSetting;
import com.ralrinix.grid.GameSpace;
import com.ralrinix.items.ArmourTemplate;
import com.ralrinix.items.ItemSlotType;
import com.ralrinix.items.MiscItemTemplate;
import com.ralrinix.items.MiscItemType;
import com.ralrinix.items.PowerGeneratorTemplate;
import com.ralrinix.items.ShieldBoostTemplate;
import com.ralrinix.items.ShieldRegenBoostTemplate;
import com.ralrinix.items.ShieldTemplate;
import com.ralrinix.items.ShipItemTemplate;
import com.ralrinix.items.UsableItemTemplate;
import com.ralrinix.items.Weapon;
import com.ralrinix.items.WeaponTemplate;
import com.ralrinix.pickupitems.PickupItem;
import com.ralrinix.projectile.Projectile;
import com.ralrinix.projectile.ProjectileType;
import com.ralrinix.settings.SettingsMisc;
import com.ralrinix.sfx.ShieldHealSFX;

import java.util.ArrayList;

/**
 * Player ships report themselves as BOSS to AI code and refuse getFacingDirection. Stats are fixed
 * once the constructor has run, except current energy, shield and hitpoints.
 */
public class PlayerShip extends Ship
{
	private static final int COLOUR_EVADE_ORDER = 0x80c8c8c8;
	private static final int COLOUR_AGGRESSIVE_ORDER = 0x80ff0000;
	/**
	 * Last per-update x step from sensor movement; getXVector returns it in CIRCLES control so
	 * other code sees the tilt-driven velocity.
	 */
	private float sens_xoutput = 0F;
	boolean sensor_reinit = true;
	public float RamDamageReduction = 1F;
	public float AsteroidRamHullHeal = 0F;
	public float AsteroidShieldHeal = 0F;

	private double	mCurrentAngle;
	private float sensor_x;
	private float sensor_y;

	/**
	 * Created lazily and then reused: later orders overwrite its destination point in place, or
	 * swap in a recycled point for random orders.
	 */
	private Order mOrder;
	/**
	 * Set by handleAIEvade when the combined projectile push is large enough; while non-null,
	 * plain order movement heads here instead of the order destination.
	 */
	private Point mAIDodgePoint;
	public final boolean mFullAI; // this allows the player to just reach a position and the ship will take care of the rest
	public final PlayerShipDesign mDesign;

	private int mWeight;
	protected int mMaxShield;
	private float mEnergyDrainShield; // energy drain to regen shield
	
	//delay in ms after taking damage before the shield regenerates
	private float mShieldRegenDelay;
	private int mTimeSinceLastDamage;
	private float mEnergyRegen;
	private int mMaxEnergy;
	private float mCurrentEnergy;

	private final float mMovementSpeed;
	public final float mDamageBoost;

	/**
	 * Ticks between evade checks turned into a distance. Full beams closer than this in x are
	 * treated as a threat.
	 */
	private final int mMaxDistancePerAICheck;
	
	private float mBonusHpRegen;
	private float mBonusShieldRegen;
	/**
	 * Milliseconds of over-time healing left from heal(); the per-update amounts are in
	 * mBonusHpRegen and mBonusShieldRegen.
	 */
	private int mBonusTimeLeft;

	private int mShieldColour;

	/**
	 * Reciprocals of the maxima, precomputed so the percentage fields are a single multiply.
	 */
	private final float EnergyRatio;
	private final float HitpointRatio;
	private final float ShieldRatio;

	public float PercentageEnergy;
	public float PercentageHitpoints;
	public float PercentageShield;

	/**
	 * Slot indices into mWeapons of every turret weapon present at construction.
	 */
	private int[] mTurretWeapons;

	/**
	 * Counts up after a player order finishes, so the ship waits mDelayTimeAfterOrders before an
	 * automatic order replaces it.
	 */
	private int mTimeSinceFinishedOrder;
	private DashPathEffect[] mDashPaths;
	private int mDashPathsNum;
	private Paint mOrderPainter;
	
	private final ShapeDrawable mShieldHit;
	
	private final ShapeDrawable mPowerupShieldShape;
	private final Paint mPowerupShieldPaint;

	private float mPowerupShieldWidth;
	private float mPowerupShieldInc;
	
	private final ShieldHealSFX mShieldHeal;

	/**
	 * True when the current order came from the player; only such orders get the post-order
	 * waiting period.
	 */
	public boolean mCurrentOrderIsPlayer;
	private boolean mOrderFinished;
	public boolean mAutopilot;
	public boolean mMouseDown;
	
	public UsableItemTemplate mUsableAction;
	public int mUsableUsesLeft;

	/**
	 * Extra push added to the next evade target after the ship gets stuck in a corner; cleared
	 * when mTempModDuration runs out.
	 */
	float mTempModX = 0;
	float mTempModY = 0;
	int mTempModDuration = 0;

	/**
	 * Shared by both powerup kinds: update() advances it for the shield, and handleWeapons()
	 * advances it for the weapon.
	 */
	private long mTimeWithPowerup = 0;
	private long mTimeSinceLastAICheck = 0;

	private boolean mHasPowerupShield = false;
	private boolean mHasPowerupWeapon = false;
	public boolean mDisplayFireCircle = false;
	public float mShieldSteal = 0F;
	public float mPowerupModChance = 1F;

	public boolean mDontDisplayOrdersOverride = false;

	private Weapon mPowerupWeapon;
	
	public boolean ShieldDamage = false;
	public boolean HullDamage = false;

	private static final long MAX_TIME_SINCE_LAST_AI_CHECK = 200;
	private static final long MAX_TIME_WITH_POWERUP_SHIELD = 8000;
	private static final long MAX_TIME_WITH_POWERUP_WEAPON = 13000;

	private static final float ONEOVER_MAX_TIME_WITH_POWERUP_SHIELD = 1 / ((float)MAX_TIME_WITH_POWERUP_SHIELD);
	private static final float ONEOVER_MAX_TIME_WITH_POWERUP_WEAPON = 1 / ((float)MAX_TIME_WITH_POWERUP_WEAPON);

	private FireMode mFireMode;

	/**
	 * Parallel to mWeapons: the target each slot last picked. Fixed weapons leave their entry
	 * null.
	 */
	private Ship[] mTargets;

	//number of ticks ahead a projectile is checked for when deciding whether to evade it
	private static final int AITIMESTEPS = 10;

	//number of dash phase offsets used to animate the order line
	private static final int NumDashPaths = 8;

	public PlayerShip(PlayerShipDesign design, Team team, DataStore datastore)
	{
		// Defaults to the centre of the game space, normal AI and no global damage reduction.
		this(design, new Point(GameSpace.GameSpaceSize.right * 0.5, GameSpace.GameSpaceSize.bottom * 0.5), team, datastore, false, 1F);
	}

	public PlayerShip(PlayerShipDesign design, Point loc, Team team, DataStore datastore, boolean fullai, float globalDamageReduction)
	{
		super(datastore, design.Hull, team);
		
		mGlobalDamageReduction = globalDamageReduction;
		
		mLoc = loc;
		mFullAI = fullai;

		mDesign = design;

		// Weapon slots must exist before mTargets and the turret scan below size and read
		// mWeapons.
		initWeaponSlots(design);

		mFireMode = mDatastore.mDefaultFireMode;

		mTargets = new Ship[mWeapons.length];

		// calculate all bonuses from ship design
		mWeight = mDesign.Hull.getWeight();
		mMaxHitpoints = mTemplate.Hitpoints;
		// Damage multiplier that stacks by multiplication. For example, a hull reduction of 0.2
		// with a 0.5 armour item gives 0.8 * 0.5 = 0.4, and it is floored at 0.25 further down.
		mArmourReduction = (1 - mTemplate.ArmourReduction);
		mMaxShield = 0;
		mEnergyDrainShield = 0;
		mShieldRegen = 0;
		mShieldRegenDelay = 0;
        mTimeSinceLastDamage = 0;
		mEnergyRegen = mDesign.Hull.getEnergyRegen();
		mMaxEnergy = mDesign.Hull.getMaxEnergy();

        long wr = 0, wg = 0, wb = 0;
		float enginemod = 1F;
        float shieldboost = 0F;
        float shieldregenboost = 1F;
        ShipItemTemplate itemtemplate;
        Class<?> classtype;

		ItemSlot<ShipItemTemplate>[] items = mDesign.Items;

		// Each fitted item adds its weight. Its concrete class then picks which stat it changes.
		// Armour, generator and shield items are matched by exact class, so subclasses of them
		// fall through to the later checks.
		for (int i = 0; i < items.length; i++)
		{
			itemtemplate = items[i].getContents();

			if (itemtemplate != null)
			{
				mWeight += itemtemplate.Weight;

				classtype = itemtemplate.getClass();

                if (classtype == ArmourTemplate.class)
                {
                    ArmourTemplate at = (ArmourTemplate)itemtemplate;
                    mArmourReduction *=  (1 - at.mArmourReduction);
                }
                else if (itemtemplate instanceof UsableItemTemplate)
                {
                    // Only one usable action is kept, so a later usable item replaces an earlier
                    // one and resets the uses count.
                    mUsableAction = (UsableItemTemplate) itemtemplate;
                    mUsableUsesLeft = mUsableAction.Uses;
                }
                else if (classtype == PowerGeneratorTemplate.class)
                {
                    PowerGeneratorTemplate gen = (PowerGeneratorTemplate)itemtemplate;
                    mEnergyRegen += gen.getEnergyGen();
                    mMaxEnergy += gen.getEnergyStorage();
                }
                else if (classtype == ShieldBoostTemplate.class)
                {
                    ShieldBoostTemplate booster = (ShieldBoostTemplate)itemtemplate;
                    shieldboost += booster.ShieldBoost;
                }
                else if (classtype == ShieldRegenBoostTemplate.class)
                {
                    ShieldRegenBoostTemplate regenboost = (ShieldRegenBoostTemplate)itemtemplate;
                    // Regen boosts multiply: two +0.2 boosts give 1.2 * 1.2 = 1.44, while delays
                    // add in milliseconds.
                    shieldregenboost *= (1F + regenboost.ShieldRegenBoost);
                    mShieldRegenDelay += regenboost.ShieldRegenDelay * 1000F;
                }
                else if (classtype == ShieldTemplate.class)
                {
                    ShieldTemplate shield = (ShieldTemplate)itemtemplate;

                    int cr = (shield.Colour & 0x00FF0000) >> 16;
                    int cg = (shield.Colour & 0x0000FF00) >> 8;
                    int cb = shield.Colour & 0x000000FF;
					
					//shield colour is an average of all shields colours, weighted by the shields max strength
					wr = mMaxShield * wr + shield.MaxShield * cr;
					wg = mMaxShield * wg + shield.MaxShield * cg;
					wb = mMaxShield * wb + shield.MaxShield * cb;

                    mMaxShield += shield.MaxShield;
                    mEnergyDrainShield += shield.EnergyDrain;
                    mShieldRegen += shield.RegenRate;
                    mMaxHitpoints += shield.HitpointMod;

					wr /= mMaxShield;
					wg /= mMaxShield;
					wb /= mMaxShield;
                }
                else if (itemtemplate.getType() == ItemSlotType.MISC_ITEM)
                {
                    MiscItemTemplate misc = (MiscItemTemplate) itemtemplate;
					
					if (misc.MiscType == MiscItemType.ENGINE)
						enginemod += misc.Value;
					else if (misc.MiscType == MiscItemType.LUCK)
						mPowerupModChance += misc.Value;
					else if (misc.MiscType == MiscItemType.RAM)
						RamDamageReduction *= (1F - misc.Value);
					else if (misc.MiscType == MiscItemType.KILLSTEAL)
						mShieldSteal += misc.Value;
					else if (misc.MiscType == MiscItemType.ROIDKILL) {
						AsteroidRamHullHeal += misc.Value;
						AsteroidShieldHeal += misc.Value2;
					}
                }
            }
        }


        // Luck items add to the base of 1, and the result is then scaled by the powerup difficulty
        // constant raised to the current difficulty.
        mPowerupModChance *= Math.pow(SettingsMisc.POWERUP_DIFFICULTY, mDatastore.DIFFICULTY);
        // Shield boosts add together before one multiply: two +0.25 boosts make 1.5 times the
        // summed shield strength.
        mMaxShield *= 1F + shieldboost;
        mShieldRegen *= shieldregenboost;

		mShieldRegen *= mDatastore.PlayerBonuses.ShieldRegen;
		mMaxShield *= mDatastore.PlayerBonuses.MaxShield;
		RamDamageReduction *= mDatastore.PlayerBonuses.RamDamageReduction;
		mPowerupModChance *= mDatastore.PlayerBonuses.PowerupModChance;
		mArmourReduction *= mDatastore.PlayerBonuses.ArmourReduction;

        // add engine speed mod to hull mod, and get final movement speed
        mMovementSpeed = design.MovementSpeed * enginemod * mDatastore.PlayerBonuses.MovementSpeed;

		mDamageBoost = mDatastore.PlayerBonuses.DamageBoost;

        if (mArmourReduction < 0.25F)
            mArmourReduction = 0.25F;

		if (mMaxHitpoints < 100F)
			mMaxHitpoints = 100F;

		//calculate max distance travelled between each AI check
		mMaxDistancePerAICheck = (int) (MAX_TIME_SINCE_LAST_AI_CHECK * mMovementSpeed * 2.5F / 40F);

		//pack the averaged colour components and apply the shield alpha mask
		mShieldColour = (((int) wr << 16) | ((int) wg << 8) | (int) wb) & 0xafffffff;

		// The ship starts full on energy, shield and hull. The ratios below rely on the maxima
		// being final here.
		mCurrentEnergy = mMaxEnergy;

		mCurrentShield = mMaxShield;
		mCurrentHitpoints = mMaxHitpoints;

		EnergyRatio = 1F / mMaxEnergy;
		HitpointRatio = 1F / mMaxHitpoints;
		// With no shield fitted the ratio is 0, so PercentageShield stays 0 rather than dividing
		// by zero.
		if (mMaxShield > 0)
			ShieldRatio = 1F / mMaxShield;
		else
			ShieldRatio = 0F;

		PercentageEnergy = mCurrentEnergy * EnergyRatio;
		PercentageHitpoints = mCurrentHitpoints * HitpointRatio;
		PercentageShield = mCurrentShield * ShieldRatio;

		Weapon weapon;
		final int NoWeapons = mWeapons.length;
		int l = 0;

		// Two passes over the slots: the first counts turrets to size the array, and the second
		// fills it. For example, slots [turret, empty, fixed, turret] give {0, 3}.
		for (int i = 0; i < NoWeapons; i++)
		{
			weapon = mWeapons[i].getContents();

			if (weapon != null && weapon.mTemplate.IsTurret)
				l++;
		}

		mTurretWeapons = new int[l];

		l = 0;

		for (int i = 0; i < NoWeapons; i++)
		{
			weapon = mWeapons[i].getContents();

			if (weapon != null && weapon.mTemplate.IsTurret)
			{
				mTurretWeapons[l] = i;
				l++;
			}
		}

		mTimeSinceFinishedOrder = 0;

		// The dash effects and order paint exist only when orders can be displayed. draw() and the
		// order methods check mOrderPainter for null.
		if (mDatastore.mDisplayOrders != DisplayOrders.NONE)
		{
			mDashPaths = new DashPathEffect[NumDashPaths];

			for (int i = 0; i < mDashPaths.length; i++)
				mDashPaths[i] = new DashPathEffect(new float[] { 15, 5, 8, 5 }, i + 1);

			mDashPathsNum = 0;
			mOrderPainter = new Paint();
			mOrderPainter.setPathEffect(mDashPaths[0]);
			mOrderPainter.setColor(COLOUR_EVADE_ORDER);
		}

		RectF bounds = getBounds();

		OvalShape shape = new OvalShape();
		// The shield-hit oval is five times the sprite bounds in screen units, widened by the
		// hull's ShieldExpand.
		shape.resize((bounds.right - bounds.left) * 5F * GameSpace.CanvasXDrawMultiplier * design.Hull.ShieldExpand, (bounds.bottom - bounds.top) * 5F * GameSpace.CanvasYDrawMultiplier * design.Hull.ShieldExpand);

		mShieldHit = new ShapeDrawable(shape);
		// The gradient radius is 0.65 times the larger side of the oval, centred at (radius,
		// radius), fading from light grey to the shield colour.
		float radius = 0.65F * (shape.getHeight() > shape.getWidth() ? shape.getHeight() : shape.getWidth());
		mShieldHit.getPaint().setShader(new RadialGradient(radius, radius, radius * GameSpace.CanvasXDrawMultiplier, 0xafcfcfcf, mShieldColour, Shader.TileMode.CLAMP));

		shape = new OvalShape();
		// The powerup ring is drawn as a cyan outline, six times the sprite bounds.
		// updateAnimation() pulses its stroke width from the starting width of 5.
		shape.resize((bounds.right - bounds.left) * GameSpace.CanvasXDrawMultiplier * 6F * design.Hull.ShieldExpand, (bounds.bottom - bounds.top) * GameSpace.CanvasYDrawMultiplier * 6F * design.Hull.ShieldExpand);

		mPowerupShieldShape = new ShapeDrawable(shape);
		mPowerupShieldPaint = mPowerupShieldShape.getPaint();
		mPowerupShieldWidth = 5F;
		mPowerupShieldPaint.setStrokeWidth(mPowerupShieldWidth);
		mPowerupShieldPaint.setColor(Color.CYAN);
		mPowerupShieldPaint.setStyle(Paint.Style.STROKE);
		mPowerupShieldInc = 0.5F;
		
		mShieldHeal = new ShieldHealSFX(mLoc, (bounds.right - bounds.left) * 1.5F * GameSpace.CanvasXDrawMultiplier, (bounds.bottom - bounds.top) * 1.5F * GameSpace.CanvasYDrawMultiplier);

		//order finished so AI will be updated next frame
		mCurrentOrderIsPlayer = false;
		mOrderFinished = true;
		// Starting the timer at the full delay lets handleOrderMovement pick a new order on the
		// first update without waiting.
		mTimeSinceFinishedOrder = (int) mDatastore.mDelayTimeAfterOrders;

		if (mDatastore.mMode == GameMode.WALLPAPER)
			mAutopilot = true;
		else
			mAutopilot = false;

		//find out if we have any high reload time weapons. if we do, we need to draw fire circle on touch screen, so set this to true
		int s = mWeapons.length;

		mDisplayFireCircle = false;

		// One weapon reloading for over 1000 ms is enough to turn on the fire circle.
		for (int i = 0; i < s; i++)
		{
			Weapon w = mWeapons[i].getContents();
			if (w != null && w.mTemplate.mReloadTime > 1000)
			{
				mDisplayFireCircle = true;
				break;
			}
		}

		mMouseDown = false;
	}
	
	public boolean hasPowerup()
	{
		return mHasPowerupShield || mHasPowerupWeapon;
	}
	
	/**
	 * Returns the fraction of the active powerup still left. For example, 2000 ms into a shield
	 * powerup gives (8000 - 2000) / 8000 = 0.75. Returns 0 when neither powerup is active.
	 */
	public float getPercentagePowerupTimeLeft()
	{
		float out = 0F;
		
		if (mHasPowerupShield)
		{
			out = (MAX_TIME_WITH_POWERUP_SHIELD - mTimeWithPowerup) * ONEOVER_MAX_TIME_WITH_POWERUP_SHIELD;
		}
		else if (mHasPowerupWeapon)
		{
			out = (MAX_TIME_WITH_POWERUP_WEAPON - mTimeWithPowerup) * ONEOVER_MAX_TIME_WITH_POWERUP_WEAPON;
		}
		
		return out;
	}

	/**
	 * Marks the order unfinished and drops any dodge point, so the ship heads straight for the new
	 * destination until the next evade check.
	 */
	public void issueNewMoveOrder(float xpos, float ypos, PlayerMission mission, boolean playerissued)
	{

		mOrderFinished = false;
		mCurrentOrderIsPlayer = playerissued;

		// An existing order keeps its Point object and only has its coordinates overwritten.
		if (mOrder == null)
			mOrder = new Order(mDatastore.getPoint(xpos, ypos), mission);
		else
		{

			mOrder.dest.x = xpos;
			mOrder.dest.y = ypos;
			mOrder.mission = mission;
		}

		mAIDodgePoint = null;

		if (mOrderPainter != null)
		{

			if (mission == PlayerMission.EVADE)
				mOrderPainter.setColor(COLOUR_EVADE_ORDER);
			else
				mOrderPainter.setColor(COLOUR_AGGRESSIVE_ORDER);
		}
	}

	/**
	 * Retargets an unfinished order without changing who issued it. Only a finished or missing
	 * order goes through issueNewMoveOrder, which also resets the player flag and dodge point.
	 */
	public void updateMoveOrder(float xpos, float ypos, PlayerMission mission, boolean playerorder)
	{
		if (!(mOrderFinished) && mOrder != null)
		{
			mOrder.dest.x = xpos;
			mOrder.dest.y = ypos;
			mOrder.mission = mission;
		}
		else
			issueNewMoveOrder(xpos, ypos, mission, playerorder);
	}

	/**
	 * Does nothing in ONE_PLAYER mode. Otherwise it sends the ship to a random point in its own
	 * third of the visible screen: the bottom third for reverse-bitmap teams and the top third for
	 * the rest.
	 */
	private void issueNewRandomOrder()
	{

		if (mDatastore.mMode != GameMode.ONE_PLAYER)
		{

			Point p;

			if (mTeam.mReverseBitmaps)
				p = GameSpace.getRandomPointInVisibleBottomThird(mDatastore);
			else
				p = GameSpace.getRandomPointInVisibleTopThird(mDatastore);

			PlayerMission m;

			if (mDatastore.mMode == GameMode.DEMO || mDatastore.mMode == GameMode.SHOP_PREVIEW)
				m = PlayerMission.AGGRESSIVE;
			else
				m = PlayerMission.EVADE;

			if (mOrder == null)
				mOrder = new Order(p, m);
			else
			{
				// The old destination goes back to the datastore's point pool unless the random
				// point is the same object.
				if (mOrder.dest != p)
					mDatastore.recyclePoint(mOrder.dest);

				mOrder.dest = p;
				mOrder.mission = m;
			}

			if (mOrderPainter != null)
				mOrderPainter.setColor(COLOUR_EVADE_ORDER);
				
			mCurrentOrderIsPlayer = false;
			mOrderFinished = false;
			mAIDodgePoint = null;
		}
	}

	public Point getLocation()
	{
		return mLoc;
	}

	public float getMovementSpeed()
	{
		return mMovementSpeed;
	}

	public int getXCoordinateForDisplay()
	{
		return Math.round(mLoc.x);
	}

	public int getYCoordinateForDisplay()
	{
		return Math.round(mLoc.y);
	}

	@Override
	public void draw(Canvas canvas)
	{
		// The base ship is drawn first, so the heal effect, powerup ring and order line appear
		// over it.
		super.draw(canvas);
		
		if (mShieldHeal != null)
			mShieldHeal.draw(canvas);
		
		Shape ShieldShape;

		if (mHasPowerupShield)
		{
			canvas.save();
			ShieldShape = mPowerupShieldShape.getShape();
			// The drawable is drawn from its top-left corner, so the canvas is shifted by half its
			// size to centre it on the ship.
			canvas.translate(GameSpace.gameXCoodToScreen(mLoc.x) - ShieldShape.getWidth() * 0.5F, GameSpace.gameYCoodToScreen(mLoc.y) - ShieldShape.getHeight() * 0.5F);
			mPowerupShieldShape.draw(canvas);
			canvas.restore();
		}

		// The order line is shown only in touch control, for a ship not on autopilot or full AI,
		// and only when the display setting accepts this order.
		if (mOrder != null && mOrderPainter != null && !mDontDisplayOrdersOverride && Order.shouldDrawOrder(mDatastore.mDisplayOrders, mOrder) && mDatastore.mControlMode == ControlMode.TOUCH && !mAutopilot && !mFullAI)
		{

			float dx = GameSpace.gameXCoodToScreen(mOrder.dest.x);
			float dy = GameSpace.gameYCoodToScreen(mOrder.dest.y);

			canvas.drawLine(dx, dy, GameSpace.gameXCoodToScreen(mLoc.x), GameSpace.gameYCoodToScreen(mLoc.y), mOrderPainter);

			canvas.drawCircle(dx, dy, 2, mOrderPainter);

			//advance the dash phase to animate the order line
			mDashPathsNum++;

			if (mDashPathsNum >= NumDashPaths)
				mDashPathsNum = 0;

			mOrderPainter.setPathEffect(mDashPaths[mDashPathsNum]);
		}
	}

	/**
	 * Sums a push vector from every threatening projectile near the ship. If the push is strong
	 * enough, the ship moves towards a dodge point; otherwise it moves towards destPoint. Either
	 * way the step slides along screen edges when it hits them, and the method resets the AI check
	 * timer.
	 */
	private void handleAIEvade(Point destPoint)
	{
		//create a checking point target thing
		mTimeSinceLastAICheck = 0;
		Point newTarget = mDatastore.getPoint(0, 0);

		ArrayList<IUpdateableObject> collidables;
		IUpdateableObject proj;
		Projectile aproj;
		Point p;
		float checkdist;
		float xvect;
		float yvect;
		boolean flyaway;
		float x, y, w, xv, yv;
		
		//check all nearby projectiles, aswell as global ones like beams
		int[] xpos = mDatastore.mGrid.determineClosestXGridPositions(mLoc.x);
		int[] ypos = mDatastore.mGrid.determineClosestYGridPositions(mLoc.y);

		// get a list of teams to check, so we can check all collisions
		int[] teams = mTeam.getEnemyTeams();		

		int size;
		int j;
		for (int l = 0; l < 2; l++)
		{

			if (l == 1 && xpos[1] == xpos[0])
			{
				break;
			}

			for (int m = 0; m < 2; m++)
			{

				if (m == 1 && ypos[1] == ypos[0])
				{
					break;
				}

				// For each cell, indices below teams.length walk the enemy ships per team,
				// teams.length walks the cell's projectiles, and teams.length + 1 walks the global
				// projectile list.
				for (int i = 0; i <= teams.length + 1; i++)
				{

					if (i == teams.length + 1)
						collidables = mDatastore.mGrid.mGlobalProjs;
					else if (i == teams.length)
						collidables = mDatastore.mGrid.mSections[xpos[l]][ypos[m]].Projectiles;
					else
						collidables = mDatastore.mGrid.mSections[xpos[l]][ypos[m]].Ships.get(teams[i]);

					size = collidables.size();

					for (j = 0; j < size; j++)
					{

						proj = collidables.get( j );

						//check to make sure it isn't an allies projectile
						if (i < teams.length || !mTeam.isAlly(proj.getTeamNumber()))
						{

							if (i == teams.length + 1)
							{

								aproj = (Projectile)proj;

								if (aproj.getType() == ProjectileType.FULLBEAM)
								{
									//full beams only push the ship sideways, away from the beam's x position
									yv = aproj.getYVector();
									xv = aproj.getXVector();

									if (mTeam.mReverseBitmaps)
										y = mLoc.y;

									x = Math.abs(mLoc.x - xv);

									if (x < (float)mMaxDistancePerAICheck)
										newTarget.x += (mLoc.x - xv) * proj.getDamage(this);
								}
							}
							else
							{
								p = proj.getAbsolutePoint();

								//skip projectiles off screen, then do a box check around the ship
								if (GameSpace.isOutsideVisibleBounds(p))
									continue;

								// A projectile counts only if it lies inside a square around the
								// ship whose half-side is its speed times AITIMESTEPS, which is
								// how far it could travel in ten ticks.
								checkdist = (proj.getSpeed() * (float)AITIMESTEPS);

								if ((((p.y - checkdist < mLoc.y && p.y + checkdist > mLoc.y) && p.x - checkdist < mLoc.x) && p.x + checkdist > mLoc.x))
								{

									xvect = proj.getXVector();
									yvect = proj.getYVector();

									flyaway = isProjectileFlyingAway(p, xvect, yvect);

									if (!(flyaway))
									{

										x = mLoc.x - p.x;
										y = mLoc.y - p.y;
										// The push is perpendicular to the projectile's velocity.
										// It grows with damage and shrinks with distance, and its
										// sign is flipped for non-reverse teams.
										w = proj.getDamage(this) * 15 / FloatMath.sqrt(x * x + y * y);
										yv = -w * xvect;
										xv = w * yvect;

										if (!(mTeam.mReverseBitmaps))
											xv *= -1;

										// A projectile with zero velocity gets a push
										// perpendicular to the line between it and the ship
										// instead.
										if (yv == 0 && xv == 0)
										{
											yv = -w * (proj.getAbsolutePoint().x - mLoc.x);
											xv = w * (proj.getAbsolutePoint().y - mLoc.y);
										}

										// Along the axis where the push is larger, the sign is
										// chosen so the push increases the ship's distance from
										// the projectile on that axis rather than closing it.
										if (Math.abs(yv) < Math.abs(xv))
										{

											if (Math.abs(x + xv) < Math.abs(x - xv))
											{
												yv *= -1;
												xv *= -1;
											}
										}
										else
										{

											if (Math.abs(y + yv) < Math.abs(y - yv))
											{
												yv *= -1;
												xv *= -1;
											}
										}

										//weight the push by how close the projectile is to the ship
										w = (1500 * 2) / Misc.distanceBetween2Points(mLoc, p);
										w *= w;
										newTarget.y += yv * w;
										newTarget.x += xv * w;
									}
								}
							}
						}
					}
				}
			}
		}
		
		newTarget.x += mTempModX;
		newTarget.y += mTempModY;
		
		// Only the Y offset is cleared after use. The X offset persists until mTempModDuration runs
		// out in update().
		mTempModY = 0;

		//only dodge if the combined push is large enough, otherwise head for the order destination
		float dist = newTarget.x * newTarget.x + newTarget.y * newTarget.y;

		// The test compares the squared length against 1000 squared, so the push must be longer
		// than 1000 units before the ship dodges.
		if (dist > 1000 * 1000)
		{
			//we can't leave the visible screen or our half of it

			newTarget.x = mLoc.x + newTarget.x;
			newTarget.y = mLoc.y + newTarget.y;

			// mAIDodgePoint and newTarget are the same object, so the clamps below also move the
			// stored dodge point.
			mAIDodgePoint = newTarget;

			GameSpace.ensureWithinVisibleBounds(mAIDodgePoint);

            // The dodge point stays in the ship's own half of the screen. While a live enemy boss
            // exists, the limit moves to 62% or 38% of the height.
            if (mTeam.mReverseBitmaps)
            {
				if (mDatastore.mEnemyBoss != null && !mDatastore.mEnemyBoss.mIsDead && newTarget.y < GameSpace.GameSpaceSize.bottom * 0.62F)
					newTarget.y = GameSpace.GameSpaceSize.bottom * 0.62F;
				else if (newTarget.y < GameSpace.GameSpaceSize.bottom * 0.5F)
					newTarget.y = GameSpace.GameSpaceSize.bottom * 0.5F;
            }
            else
            {
				if (mDatastore.mEnemyBoss != null && !mDatastore.mEnemyBoss.mIsDead && newTarget.y > GameSpace.GameSpaceSize.bottom * 0.38F)
					newTarget.y = GameSpace.GameSpaceSize.bottom * 0.38F;
                else if (newTarget.y > GameSpace.GameSpaceSize.bottom * 0.5F)
                    newTarget.y = GameSpace.GameSpaceSize.bottom * 0.5F;
            }


		}
		else
		{
			newTarget.x = destPoint.x;
			newTarget.y = destPoint.y;
			
			mAIDodgePoint = null;
		}

		//move towards newTarget, then use any movement lost on the screen edge to slide along it
		mCurrentAngle = Misc.angleBetween2Points(mLoc, newTarget);

		double distance = Misc.distanceBetween2Points(mLoc, newTarget);

		float beforemovex = mLoc.x;
		float beforemovey = mLoc.y;

		// Reaching the target within one step snaps onto it and finishes the order, even when the
		// target was a dodge point.
		if (distance < mMovementSpeed)
		{
			mOrderFinished = true;
			mLoc.x = newTarget.x;
			mLoc.y = newTarget.y;
		}
		else
		{

			mLoc.x += (float) (Math.cos(mCurrentAngle) * mMovementSpeed);
			mLoc.y += (float) (Math.sin(mCurrentAngle) * mMovementSpeed);
		}

		//ensure in game bounds
		GameSpace.ensureWithinVisibleBounds(mLoc);

		// If the step was cut short by a side edge, the unused part of the step is spent moving
		// along y towards the target. For example, speed 4 with 1 travelled leaves 3.
		if (mLoc.x >= GameSpace.GameScreenMaxX || mLoc.x <= GameSpace.GameScreenMinX)
		{
			//x is on the edge, so use the leftover movement along y
			double travelled = Misc.distanceBetween2Points(mLoc, beforemovex, beforemovey);

			if (travelled > distance)
				travelled = distance;

			final double reverseddistance = mMovementSpeed - travelled;

			if (reverseddistance > 0)
			{
				// In a corner, the ship steps away from the target along the axis where the target
				// is farther, and sets a 1000-unit push in that direction for the next 500 ms of
				// evade checks.
				if (mLoc.y >= GameSpace.GameScreenMaxY || mLoc.y <= GameSpace.GameScreenMinY)
				{
					//stuck in a corner, push away from it for a while
					mTempModDuration = 500;

					if (Math.abs(mLoc.y - newTarget.y) < Math.abs(mLoc.x - newTarget.x))
					{
						if (mLoc.x < newTarget.x)
						{
							mLoc.x -= reverseddistance;
							mTempModX = -1000;
							mTempModY = 0;
						}
						else
						{
							mLoc.x += reverseddistance;
							mTempModX = 1000;
							mTempModY = 0;
						}
					}
					else
					{
						if (mLoc.y < newTarget.y)
						{
							mLoc.y -= reverseddistance;
							mTempModY = -1000;
							mTempModX = 0;
						}
						else
						{
							mLoc.y += reverseddistance;
							mTempModY = 1000;
							mTempModX = 0;
						}
					}

				}
				else
				{
					if (mLoc.y < newTarget.y)
						mLoc.y += reverseddistance;
					else
						mLoc.y -= reverseddistance;
				}
			}
		}
		else if (mLoc.y >= GameSpace.GameScreenMaxY || mLoc.y <= GameSpace.GameScreenMinY)
		{
			//y is on the edge, so use the leftover movement along x
			double travelled = Misc.distanceBetween2Points(mLoc, beforemovex, beforemovey);

			if (travelled > distance)
				travelled = distance;

			final double reverseddistance = mMovementSpeed - travelled;

			if (reverseddistance > 0)
			{
				if (mLoc.x < newTarget.x)
					mLoc.x += reverseddistance;
				else
					mLoc.x -= reverseddistance;
			}
		}

		GameSpace.ensureWithinVisibleBounds(mLoc);
	}

	/**
	 * Returns true when, on either axis, the projectile moves faster than 1 unit per tick and is
	 * already beyond the ship in that direction. For example, a projectile below the ship moving
	 * down at 3 is flying away.
	 */
	private boolean isProjectileFlyingAway(Point projloc, float xvect, float yvect)
	{

		boolean xflyaway = false;
		boolean yflyaway = false;
		
		xflyaway = ((xvect > 1 && projloc.x > mLoc.x) || (xvect < -1 && projloc.x < mLoc.x));
		
		yflyaway = ((yvect > 1 && projloc.y > mLoc.y) || (yvect < -1 && projloc.y < mLoc.y));

		return (yflyaway || xflyaway);
	}

	private void handleOrderMovement()
	{
		if (mOrder != null)
		{
			Point destPoint = mOrder.dest;

			// Evade checks run at most once every MAX_TIME_SINCE_LAST_AI_CHECK ms. Between checks
			// the ship follows its dodge point or destination directly.
			mTimeSinceLastAICheck += Misc.RefreshTime;
			
			
			//if this is a full ai, then every MAX_TIME_SINCE_LAST_AI_CHECK ms check its surroundings and make sure nothing is heading our way, if so, navigate around it. If its a half AI, only do this if order is set to "Evade". No evading while the powerup shield is active.

			if ((mFullAI || mOrder.mission == PlayerMission.EVADE) && !(mHasPowerupShield) && mTimeSinceLastAICheck > MAX_TIME_SINCE_LAST_AI_CHECK)
			{
				handleAIEvade(destPoint);
			}
			else
			{
				//here is the normal handling

				if (!mOrderFinished)
				{

					if (mAIDodgePoint != null)
					{
						double distance = Misc.distanceBetween2Points(mLoc, mAIDodgePoint);

						// When the dodge point is within one step and lies on the same vertical or
						// horizontal line as the ship, it is pushed one more step outward along
						// that line before the ship jumps onto it.
						if (distance < mMovementSpeed)
						{

							if (mAIDodgePoint.x == mLoc.x)
							{

								if (mAIDodgePoint.y < mLoc.y)
									mAIDodgePoint.y -= mMovementSpeed;
								else
									mAIDodgePoint.y += mMovementSpeed;
							}

							if (mAIDodgePoint.y == mLoc.y)
							{

								if (mAIDodgePoint.x < mLoc.x)
									mAIDodgePoint.x -= mMovementSpeed;
								else
									mAIDodgePoint.x += mMovementSpeed;
							}

							mLoc.x = mAIDodgePoint.x;
							mLoc.y = mAIDodgePoint.y;

						}
						else
						{
							mCurrentAngle = Misc.angleBetween2Points(mLoc, mAIDodgePoint);
							mLoc.x += Math.cos(mCurrentAngle) * mMovementSpeed;
							mLoc.y += Math.sin(mCurrentAngle) * mMovementSpeed;
						}

						GameSpace.ensureWithinVisibleBounds(mLoc);
					}
					else
					{
						double distance = Misc.distanceBetween2Points(mLoc, destPoint);

						if (distance < mMovementSpeed)
						{
							mLoc.x = destPoint.x;
							mLoc.y = destPoint.y;
							mOrderFinished = true;
						}
						else
						{
							mCurrentAngle = Misc.angleBetween2Points(mLoc, destPoint);
							mLoc.x += Math.cos(mCurrentAngle) * mMovementSpeed;
							mLoc.y += Math.sin(mCurrentAngle) * mMovementSpeed;
						}

						GameSpace.ensureWithinVisibleBounds(mLoc);
					}
				}
			}
		}

		// After an order ends, holding the screen delays any new order. A finished player order
		// then waits out the delay. After that, AI, demo, shop preview and wallpaper-autopilot
		// ships get a random order, and others drop the order entirely.
		if (mOrderFinished)
		{
			//while the touch screen is held, keep resetting the timer and don't issue a new order
			if (mMouseDown)
			{
				mTimeSinceFinishedOrder = 0;
			}
			else if (mCurrentOrderIsPlayer && mTimeSinceFinishedOrder < mDatastore.mDelayTimeAfterOrders)
			{
				// a player order just finished, so wait mDelayTimeAfterOrders before issuing a new order
				mTimeSinceFinishedOrder += Misc.RefreshTime;
			}
			else
			{
				if (mFullAI || mDatastore.mMode == GameMode.DEMO || mDatastore.mMode == GameMode.SHOP_PREVIEW || (mDatastore.mMode == GameMode.WALLPAPER && mAutopilot))
					issueNewRandomOrder();
				else
					mOrder = null;

				mTimeSinceFinishedOrder = 0;
			}
		}
	}

	/**
	 * Tilt input is capped at unit length: (3, 4) has length 5 and becomes (0.6, 0.8) times speed,
	 * while anything shorter scales speed directly.
	 */
	private void handleSensorMovement()
	{
		double size = FloatMath.sqrt( sensor_x * sensor_x + sensor_y * sensor_y );
		float x,y;

		if (size > 1)
		{
			double fill = 1F / size;
			x = (float)(sensor_x * fill * mMovementSpeed);
			y = (float)(sensor_y * fill * mMovementSpeed);
 
		}
		else
		{
			x = sensor_x * mMovementSpeed;
			y = sensor_y * mMovementSpeed;
		}

		sens_xoutput = x;

		mLoc.x += x;
		mLoc.y += y;

		GameSpace.ensureWithinVisibleBounds(mLoc);
	}

	@Override
	public boolean update()
	{
		// Guards against a second update in the same frame; baseUpdate() presumably sets
		// hasUpdated, which the base class handles.
		if (hasUpdated)
			return false;
		else
			baseUpdate();

		if (mIsDead)
		{
			die();
			return true;
		}
				
		// The corner-escape push expires once its duration has counted down through zero.
		if (mTempModDuration > 0)
		{
			mTempModDuration -= Misc.RefreshTime;
			
			if (mTempModDuration <= 0)
			{
				mTempModX = 0;
				mTempModY = 0;
			}
		}
		
        // Touch control always uses orders. Other control modes use the sensor only in one-player
        // games or manual wallpaper, and orders otherwise.
        if (mDatastore.mControlMode == ControlMode.TOUCH)
			handleOrderMovement();
        else if (mDatastore.mMode == GameMode.ONE_PLAYER || (mDatastore.mMode == GameMode.WALLPAPER && !mAutopilot))
            handleSensorMovement();
		else
			handleOrderMovement();

		handleWeapons();

		reduceReloadTimes();

		if (mCurrentEnergy < mMaxEnergy)
		{
			mCurrentEnergy += mEnergyRegen;

			if (mCurrentEnergy > mMaxEnergy)
				mCurrentEnergy = mMaxEnergy;
		}

		// Bonus shield is added unclamped here; the clamp after normal regen caps it in the same
		// update.
		if (mBonusTimeLeft > 0)
		{
			mCurrentHitpoints += mBonusHpRegen;
			
			if (mCurrentHitpoints > mMaxHitpoints)
				mCurrentHitpoints = mMaxHitpoints;

			mCurrentShield += mBonusShieldRegen;
			mBonusTimeLeft -= Misc.RefreshTime;
		}

        mTimeSinceLastDamage += Misc.RefreshTime;

		// Shield regenerates only while below max, with enough energy to pay the drain, and after
		// the post-damage delay has passed.
		if (mCurrentShield < mMaxShield && mCurrentEnergy > mEnergyDrainShield && mTimeSinceLastDamage > mShieldRegenDelay)
		{
			mCurrentShield += mShieldRegen;
			mCurrentEnergy -= mEnergyDrainShield;
		}
		
		if (mCurrentShield > mMaxShield)
			mCurrentShield = mMaxShield;

		PercentageHitpoints = mCurrentHitpoints * HitpointRatio;
		PercentageShield = mCurrentShield * ShieldRatio;

		if (PercentageHitpoints < 0)
			PercentageHitpoints = 0;

		//arc lightning around a damaged hull
		if (PercentageHitpoints < .75F && mDatastore.Random.nextDouble() > 0.9 + (PercentageHitpoints * 0.1))
		{
			RectF b = getBounds();

			float m = mDesign.Hull.ShieldExpand * 2;
			float w = b.width() * m;
			float h = b.height() * m;
			float x1 =  b.left + mDatastore.Random.nextFloat() * w - mDesign.Hull.ShieldExpand;
			float x2 =  b.left + mDatastore.Random.nextFloat() * w - mDesign.Hull.ShieldExpand;
			float y1 =  b.top + mDatastore.Random.nextFloat() * h - mDesign.Hull.ShieldExpand;
			float y2 =  b.top + mDatastore.Random.nextFloat() * h - mDesign.Hull.ShieldExpand;
			
			mDatastore.addNewSFX(mDatastore.getArcLightning(mLoc,x1,x2,y1,y2, 400, Color.MAGENTA), true);
		}
		
		if (mHasPowerupShield)
		{
			// The expiry check runs before the increment, so the shield lasts until the timer
			// first exceeds 8000 ms.
			if (mTimeWithPowerup > MAX_TIME_WITH_POWERUP_SHIELD)
				mHasPowerupShield = false;
				
			mTimeWithPowerup += Misc.RefreshTime;
		}

		return false;
	}

	private void handleWeapons()
	{
		// In STOP mode nothing below runs, including the powerup weapon's update and its timer.
		if (mFireMode == FireMode.STOP)
			return;

		Weapon weapon;
		int size;
		
		size = mTurretWeapons.length;
		
		// Ready turrets drop their old targets first, so the array passed to getClosestEnemyShip
		// holds only targets of turrets that are not firing this tick.
		for (int i = 0; i < size; i++)
		{
			weapon = mWeapons[mTurretWeapons[i]].getContents();
			
			if (weapon.mTemplate.IsTurret && weapon.readyToFire(mFireMode))
				mTargets[mTurretWeapons[i]] = null;
		}
		
		size = mWeapons.length;


		for (int i = 0; i < size; i++)
		{

			weapon = mWeapons[i].getContents();

			if (weapon != null)
			{
				//only turrets pick targets
				if (weapon.mTemplate.IsTurret && weapon.readyToFire(mFireMode))
				{
					mTargets[i] = null;
				
					mTargets[i] = Misc.getClosestEnemyShip(this, mDatastore, mTargets);
					
					// When no new enemy is found, the turret shares the first live target held by
					// any other slot.
					if (mTargets[i] == null)
					{
						
						for (int j = 0; j < size; j++) {
							if (mTargets[j] != null && !mTargets[j].isDead()) {
								mTargets[i] = mTargets[j];
								break;
							}
						}
					}
				}
				
				switch (weapon.mTemplate.mCostType)
				{	
					// Energy weapons are fired only when the current energy covers their cost;
					// every other cost type is fired unconditionally.
					case ENERGY:
						if (weapon.mTemplate.mCost <= mCurrentEnergy)
							weapon.fire(mTargets[i], mFireMode, hasMisFired());
						break;
						
					case CREDITS:
						weapon.fire(mTargets[i], mFireMode, hasMisFired());
						break;
						
					default:
						weapon.fire(mTargets[i], mFireMode, hasMisFired());
						break;
				}
			}
		}
		
		if (mHasPowerupWeapon)
		{
			if (mPowerupWeapon.readyToFire(mFireMode))
			{
				if (mPowerupWeapon.mTemplate.IsTurret)
				{
					// A turret powerup weapon fires only at an enemy within 7000, while a fixed
					// one fires forward with no target; both use FULLFIRE.
					Ship target = Misc.getClosestEnemyShip(this, 7000, mDatastore);
					
					if (target != null)
						mPowerupWeapon.fire(target, FireMode.FULLFIRE, hasMisFired());
				}
				else
					mPowerupWeapon.fire(null, FireMode.FULLFIRE, hasMisFired());
			}
			
			mPowerupWeapon.update(hasMisFired());
			
			mTimeWithPowerup += Misc.RefreshTime;
		}
		
		if (mTimeWithPowerup > MAX_TIME_WITH_POWERUP_WEAPON)
		{
			mPowerupWeapon = null;
			mHasPowerupWeapon = false;
		}
	}

	@Override
	public void damage(int damage, PlayerShip source)
	{
		// The regen delay restarts even when the powerup shield absorbs the whole hit.
		mTimeSinceLastDamage = 0;
		
		if (mHasPowerupShield)
			return;

		super.damage(damage, source);

		if (mCurrentShield > 0)
			ShieldDamage = true;
		else
			HullDamage = true;

		PercentageEnergy = mCurrentEnergy * EnergyRatio;
		PercentageHitpoints = mCurrentHitpoints * HitpointRatio;
		
		// Vibrates on hull damage if the setting is HULL, or if it is HALFHULL and the hull is
		// below 50%, never on autopilot. Cancelling first restarts the 200 ms pulse.
		if (HullDamage && ((mDatastore.mVibrationSetting == VibrationSetting.HULL) || (mDatastore.mVibrationSetting == VibrationSetting.HALFHULL && PercentageHitpoints < 0.5F)) && mVibrate != null && !mAutopilot)
		{
			mVibrate.cancel();
			mVibrate.vibrate(200);
		}
		
		PercentageShield = mCurrentShield * ShieldRatio;

		if (PercentageEnergy < 0)
			PercentageEnergy = 0;

		if (PercentageHitpoints < 0)
			PercentageHitpoints = 0;

		// Under 5% shield, the hit flag is cleared, so the shield-hit effect is presumably not
		// drawn for a nearly empty shield.
		if (PercentageShield < 0.05F)
		{
			mShieldBeenHit = false;

			if (PercentageShield < 0)
				PercentageShield = 0;
		}

	}

	public void setIsFiring(FireMode mode)
	{
		mFireMode = mode;
	}
	
	@Override
	public float getXVector()
	{
		float out = 0;
		
		// In CIRCLES control with sensor movement, this reports the last tilt step. Otherwise it
		// reports the step towards the order, or 0 once the ship is level with the destination x.
		if (mDatastore.mControlMode == ControlMode.CIRCLES && (mDatastore.mMode == GameMode.ONE_PLAYER || (mDatastore.mMode == GameMode.WALLPAPER && !mAutopilot)))
			out = sens_xoutput;
		else if (mOrder != null)
		{
			if (mOrder.dest.x != mLoc.x)
				out = (float)(Math.cos(mCurrentAngle) * mMovementSpeed);
		}
		
		return out;
	}

	@Override
	public float getYVector()
	{
		return (float)(Math.sin(mCurrentAngle) * mMovementSpeed);
	}

	@Override
	public float getSpeed()
	{
		return mMovementSpeed;
	}
	
	@Override
	public void useEnergy(float amount)
	{
		// Energy never goes below zero; over-spending just empties it.
		if (amount > mCurrentEnergy)
			mCurrentEnergy = 0;
		else
			mCurrentEnergy -= amount;
	}
	
	@Override
	public void drawShieldHit(Canvas canvas)
	{
		canvas.save();
		Shape ShieldShape = mShieldHit.getShape();
		// Centres the shield-hit oval on the ship, the same way the powerup ring is placed in
		// draw().
		canvas.translate(GameSpace.gameXCoodToScreen(mLoc.x) - ShieldShape.getWidth() * 0.5F, GameSpace.gameYCoodToScreen(mLoc.y) - ShieldShape.getHeight() * 0.5F);
		mShieldHit.draw(canvas);
		canvas.restore();
	}
	
	@Override
	public boolean updateAnimation()
	{
		if (mShieldHeal != null)
			mShieldHeal.updateAnimation();
		
		if (mHasPowerupShield)
		{
			// The stroke width moves by 0.5 per frame and reverses past 7.5 or below 2.5. Starting
			// at 5, it climbs to 8, falls to 2, then climbs again.
			mPowerupShieldWidth += mPowerupShieldInc;
			
			if (mPowerupShieldWidth > 7.5F || mPowerupShieldWidth < 2.5F)
				mPowerupShieldInc *= -1F;
			
			mPowerupShieldPaint.setStrokeWidth(mPowerupShieldWidth);
		}
		
		return super.updateAnimation();
	}
	
	public boolean hasHullBeenHit()
	{
		return true;
	}

	public boolean hasShieldBeenHit()
	{
		return true;
	}

	public void updatePhoneMovement(float x, float y)
	{
		sensor_x = x;
		sensor_y = y;
	}

	public void reCalibrateSensor()
	{
		sensor_reinit = true;
	}

	@Override
	protected SpriteAnimationTemplate getdefaultAnimationDeathTemplate()
	{
		return mDatastore.getSpriteAnimationTemplate("explosion_medium_a");
	}
	
	public void increaseShields(float amount)
	{
		// Not clamped here; update() caps the shield at its maximum on the next tick.
		mCurrentShield += amount;
		
		mShieldHeal.resetTime();
	}

	@Override
	protected int getFacingDirection() {
		throw new RuntimeException("player ships should never be calling this function");
	}

	@Override
	protected void setDefaultAnimation() {

		if (mCurrentAnimation == null)
			mCurrentAnimation = new SpriteShipMovement(mTemplate.getSpriteAnimation(ShipAnimationType.IDLE), mMovementSpeed);
	}
	
	private Vibrator mVibrate;
	
	public void setVibrator(Vibrator v)
	{
		mVibrate = v;
	}
	
	public void heal(float armour, float shield, int armourovertime, int shieldovertime, int time)
	{
		// The instant part is a fraction of the maxima, capped at full.
		mCurrentHitpoints += (mMaxHitpoints * armour);

		mCurrentShield += (mMaxShield * shield);
        
        if (mCurrentHitpoints > mMaxHitpoints)
        	mCurrentHitpoints = mMaxHitpoints;
        
        if (mCurrentShield > mMaxShield)
        	mCurrentShield = mMaxShield;

		// The over-time total is spread as amount * 40 / time per update. For example, 200 over
		// 2000 ms gives 4 per update, which sums to 200 across 50 updates of 40 ms each.
		mBonusHpRegen = armourovertime * 40F / time;
		mBonusShieldRegen = shieldovertime * 40F / time;
		mBonusTimeLeft = time;
	}

	/**
	 * Returns the highest reload percentage of any fitted weapon, or 0 when no slot holds a
	 * weapon.
	 */
	public int percentageReloadTimeLeft()
	{
		int s = mWeapons.length;

		int biggest = 0;
		int p;

		for (int i = 0; i < s; i++)
		{
			Weapon w = mWeapons[i].getContents();
			if (w != null)
			{
				p = w.getPercentageReloadTime();

				if (p > biggest)
					biggest = p;
			}
		}
		return biggest;
	}

	public void replaceWeapon(Weapon weapon, int slot)
	{
		// The new weapon waits 1000 ms before firing. Clearing the slot's target makes a turret
		// choose afresh.
		weapon.addDelay(1000);
		mTargets[slot] = null;
		mWeapons[slot].setContents(weapon);
	}

	@Override
	public AIShipType getAIShipType()
	{
		return AIShipType.BOSS;
	}

	@Override
	protected void PickedUpPowerup(PickupItem item)
	{
        // The pickup refills the usable item while it is below its maximum uses. Otherwise it
        // becomes credits: 10 * difficulty + 1000, for example 1030 at difficulty 3.
        if (mUsableAction != null && mUsableUsesLeft < mUsableAction.Uses)
            mUsableUsesLeft += item.Value;
        else
        {
            int p = 10 * mDatastore.DIFFICULTY + 1000;
            mDatastore.mPickup += p;
            item.ChangeToCreditsNum = p;
            item.ChangeToCredits = true;
        }
	}
	
	public boolean hasPowerupShield()
	{
		return mHasPowerupShield;
	}
	
	@Override
	protected PlayerShip getPlayerShip()
	{
		return this;
	}
	
	@Override
	public void grantPlayerShipPowerupWeapon(WeaponTemplate template, Point p)
	{
		// Granting a weapon restarts the shared timer and removes any active shield powerup; the
		// shield grant below does the reverse.
		mPowerupWeapon = mDatastore.getWeapon(template, this, p);
		
		mTimeWithPowerup = 0;
		
		mHasPowerupWeapon = true;
		
		mHasPowerupShield = false;
	}
	
	@Override
	public void grantPlayerShipPowerupShield()
	{
		mTimeWithPowerup = 0;
		
		mHasPowerupWeapon = false;
		
		mHasPowerupShield = true;
	}
}
