/*
 * Shared game state: registries of templates looked up by name or id, recycling pools for objects
 * the game creates often, score and credit counters, end-boss tracking, and a Grid that receives
 * the calls that place ships, projectiles and effects. Each pool works the same way: a get method
 * takes the last buffered instance and calls its reuse method, or builds a new one when the buffer
 * is empty, and the matching recycle method appends the instance back. Sounds pass through an
 * optional SoundManager, and every sound call does nothing while it is null. Call setNumberOfTeams
 * before createNewTeam, register ship templates before initialiseKilledShips, and call setSeed
 * before any explosion sound. clear resets per-level state and swaps in a fresh Grid.
 */
package com.ralrinix;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import com.ralrinix.formation.Formation;
import com.ralrinix.formation.FormationPathCircle;
import com.ralrinix.formation.FormationPathFollow;
import com.ralrinix.formation.FormationPathStraight;
import com.ralrinix.formation.FormationPathTemplateFollow;
import com.ralrinix.formation.FormationPathTemplateMove;
import com.ralrinix.formation.FormationTemplate;
import com.ralrinix.grid.Grid;
import com.ralrinix.items.ItemSlotType;
import com.ralrinix.items.ShipItemTemplate;
import com.ralrinix.items.Weapon;
import com.ralrinix.items.WeaponTemplate;
import com.ralrinix.pickupitems.PickupItemBubbleDraw;
import com.ralrinix.projectile.Debuff;
import com.ralrinix.projectile.DebuffTemplate;
import com.ralrinix.projectile.Projectile;
import com.ralrinix.projectile.ProjectileTemplate;
import com.ralrinix.projectile.ProjectileType;
import com.ralrinix.sfx.ArcLightning;
import com.ralrinix.sfx.ISFX;
import com.ralrinix.sfx.SoundSFX;
import com.ralrinix.sfx.SpriteSFX;
import com.ralrinix.ship.AIShip;
import com.ralrinix.ship.AIShipTemplate;
import com.ralrinix.ship.AIShipType;
import com.ralrinix.ship.Asteroid;
import com.ralrinix.ship.FireMode;
import com.ralrinix.ship.ItemSlot;
import com.ralrinix.ship.PlayerBonuses;
import com.ralrinix.ship.PlayerShipHull;
import com.ralrinix.ship.ShapeComponent;
import com.ralrinix.ship.ShapeComponentAnimationTemplate;
import com.ralrinix.ship.ShapeComponentTemplate;
import com.ralrinix.ship.Ship;
import com.ralrinix.ship.ShipAnimation;
import com.ralrinix.ship.ShipAnimationType;
import com.ralrinix.ship.ShipTemplate;
import com.ralrinix.sound.SoundManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Random;

public class DataStore {

	/**
	 * Bitmaps keyed by int, held in an Android SparseArray, which avoids boxing the keys.
	 */
	public final SparseArray<Bitmap> Bitmaps = new SparseArray<Bitmap>();
	
	public DisplayMetrics Metrics;
	public int CanvasWidth;
	public int CanvasHeight;

	public Grid mGrid = new Grid();
	/**
	 * Team count handed to every Team built by createNewTeam; setNumberOfTeams also copies it to
	 * the grid.
	 */
	private int NumberTeams;
	
	private final HashMap<String, FormationTemplate> mFormationTemplates = new HashMap<String, FormationTemplate>();
	private final HashMap<String, ProjectileTemplate> mProjectileTemplates = new HashMap<String, ProjectileTemplate>();
	/**
	 * LinkedHashMap keeps templates in the order they were added, so getShipTemplates and the id
	 * lookup walk them in that order and the first match wins.
	 */
	private final LinkedHashMap<String, ShipTemplate> mShipTemplates = new LinkedHashMap<String, ShipTemplate>();
	private final HashMap<String, SpriteAnimationTemplate> mSpriteAnimationTemplates = new HashMap<String, SpriteAnimationTemplate>();
	/**
	 * Weapon and item templates sit in lists and are found by a linear scan on Name or Id.
	 */
	private final ArrayList<WeaponTemplate> mWeaponTemplates = new ArrayList<WeaponTemplate>();
	private final ArrayList<ShipItemTemplate> mShipItemTemplates = new ArrayList<ShipItemTemplate>();
	/**
	 * Kill count per ship template, filled only by initialiseKilledShips; addKilledShip ignores
	 * templates that have no entry here.
	 */
	private final HashMap<ShipTemplate, KillCount> mKilledShips = new HashMap<ShipTemplate, KillCount>();

	public final PickupItemBubbleDraw PickupItemBubbleDrawer = new PickupItemBubbleDraw();
	
	public PlayerBonuses PlayerBonuses;

	/**
	 * Recycling pools, used as stacks: the last instance added is the first handed out again.
	 */
	private final ArrayList<Point> mPointsBuffer = new ArrayList<Point>();
	private final ArrayList<ShapeComponent> mShapeComponentBuffer = new ArrayList<ShapeComponent>();
	private final ArrayList<Weapon> mWeaponBuffer = new ArrayList<Weapon>();
	private final ArrayList<AIShip> mAIShipBuffer = new ArrayList<AIShip>();
	private final ArrayList<Asteroid> mAsteroidBuffer = new ArrayList<Asteroid>();
	private final ArrayList<ItemSlot<Weapon>> mItemSlotBuffer = new ArrayList<ItemSlot<Weapon>>();
	private final ArrayList<SpriteAnimation> mSpriteAnimationBuffer = new ArrayList<SpriteAnimation>();
	private final ArrayList<ShipAnimation> mShipAnimationBuffer = new ArrayList<ShipAnimation>();
	private final ArrayList<Debuff> mDebuffBuffer = new ArrayList<Debuff>();
	private final ArrayList<FormationPathFollow> mFormationPathFollowBuffer = new ArrayList<FormationPathFollow>();
	private final ArrayList<FormationPathCircle> mFormationPathCircleBuffer = new ArrayList<FormationPathCircle>();
	private final ArrayList<FormationPathStraight> mFormationPathStraightBuffer = new ArrayList<FormationPathStraight>();
	
	public int mRotation;
	
	public SoundManager mSoundManager;
	private final ArrayList<Integer> mExplosions = new ArrayList<Integer>();
	public int DIFFICULTY;
	
	public float mPowerupDifficultyMod;
	/**
	 * Sound sample ids passed to playLevelCompleteSound and playGameOverSound; clear sets them
	 * back to -1.
	 */
	public int mLevelComplete = -1;
	public int mGameOver = -1;
	public long mKilledPoints = 0;
	public long mFinalCredits = 0;// This one is the final result
	public long mCredits = 0;
	public long mPickup = 0;
	public DisplayOrders mDisplayOrders = DisplayOrders.ALL;
	public long mDelayTimeAfterOrders = 1000L;

	public float mSensitivity = 0.066666666667f;
	
	/**
	 * Null until setSeed runs; the explosion methods need it.
	 */
	public Random Random;
	public ControlMode mControlMode;
	public VibrationSetting mVibrationSetting;
	public FireMode mDefaultFireMode;
	
	/*
	 * For end boss declaration.
	 */
	/* This is just a pointer to the boss. */
	public AIShip mEnemyBoss = null;
	/**
	 * End-boss flags; clear sets both to false and drops mEnemyBoss.
	 */
	public boolean mEndBoss = false;
	public boolean mEndBossSpawned = false;
	/**
	 * Filled by addShip with ships typed BLOCK or BLOCK_TURRET; clear empties it.
	 */
	public ArrayList<AIShip> mEnemyBossDef = new ArrayList<AIShip>();
	
	public GameMode mMode = GameMode.WALLPAPER;

	public ArrayList<Formation> ActiveFormations = new ArrayList<Formation>();
	public ArrayList<Formation> ActiveDroneFormations = new ArrayList<Formation>();
	public ArrayList<Team> Teams = new ArrayList<Team>();
	
	public DataStore(){

		
	}

	/**
	 * java.util.Random gives the same sequence for the same seed, so a repeated seed repeats every
	 * random choice drawn from this store.
	 */
	public void setSeed(final long seed){
		Random = new Random(seed);
		
	}
	
	/**
	 * Gives each registered ship template a fresh KillCount, replacing any count it already had.
	 * Templates added later get no entry, so kills of those ships score nothing.
	 */
	public void initialiseKilledShips(){
		final Iterator<ShipTemplate> temp = mShipTemplates.values().iterator();
		
		while(temp.hasNext()){
			
			mKilledShips.put(temp.next(), new KillCount());
			
		}
		
	}
	
	/**
	 * Returns the existing team with this number, or creates and registers a new one.
	 */
	public Team createNewTeam(final int teamNumber, final boolean reverseBitmaps, final boolean isPlayer){
		
		Team newTeam;
		// Linear search by team number; when a match is found, the reverseBitmaps and isPlayer
		// arguments are ignored and the existing team is returned unchanged.
		for(int i = 0; i < Teams.size(); i++){
			
			if(Teams.get(i).mTeamNumber == teamNumber){
				
				newTeam = Teams.get(i);
				
				return newTeam;
				
			}
			
		}
		
		// A new team takes the current NumberTeams, so setNumberOfTeams must run first; the grid
		// is also told about the team before it joins the list.
		newTeam = new Team(teamNumber, reverseBitmaps, NumberTeams, isPlayer);
		mGrid.addNewTeam(teamNumber);
		
		Teams.add(newTeam);
				
		return newTeam;
		
	}
	
	/**
	 * Counts one kill and adds the template's Score to mKilledPoints; two kills of a template
	 * scoring 50 add 100. A template missing from the map changes nothing.
	 */
	public void addKilledShip(final ShipTemplate deadShip){
		KillCount kc = mKilledShips.get(deadShip);
		if(kc != null){
			mKilledShips.get(deadShip).mCount++;
			mKilledPoints += deadShip.Score;
		}
	}
	
	public boolean containsFormationTemplate(String name){
		return mFormationTemplates.containsKey(name);
	}
	
	public void setNumberOfTeams(final int num){
		NumberTeams = num;
		mGrid.NumberTeams = num;
	}
	
	public void addFormationTemplate(final FormationTemplate formationTemplate){
		
		// A template with the same name replaces the earlier one without warning.
		mFormationTemplates.put(formationTemplate.getName(), formationTemplate);
		
	}

	public void addProjectileTemplate(final ProjectileTemplate projectileTemplate){
		
		// Keyed by toString(), so getProjectileTemplate finds a template only when given that
		// string.
		mProjectileTemplates.put(projectileTemplate.toString(), projectileTemplate);
				
	}
	
	public void addShipTemplates(final ShipTemplate shipTemplate){
		
		// Reusing a Name replaces the template, but the LinkedHashMap keeps the first insertion's
		// position in iteration order.
		mShipTemplates.put(shipTemplate.Name, shipTemplate);
				
	}
	
	public void addSpriteAnimationTemplates(final SpriteAnimationTemplate spriteAnimationTemplate){
		
		mSpriteAnimationTemplates.put(spriteAnimationTemplate.getName(), spriteAnimationTemplate);
				
	}
	
	public void addWeaponTemplate(final WeaponTemplate weaponTemplate){

		// A template already in the list (by equals) is skipped without error, unlike
		// addShipItemTemplate, which throws.
		if(!mWeaponTemplates.contains(weaponTemplate)){
			mWeaponTemplates.add(weaponTemplate);
		}
		
	}
	
	
	public void addShipItemTemplate(final ShipItemTemplate itemTemplate){
		 
		// A template equal to one already stored ends loading with a RuntimeException.
		if(mShipItemTemplates.contains(itemTemplate)){
			
			throw new RuntimeException("The Duplicate ID in the Item Templates");
			
		}else{
			mShipItemTemplates.add(itemTemplate);
			
		}
				
	}
	
	public FormationTemplate getFormationTemplate(final String name){
		return mFormationTemplates.get(name);
	}
	
	public ProjectileTemplate getProjectileTemplate(final String name){
		
		// Gives null for an unknown name, the same as a plain get would.
		if(mProjectileTemplates.containsKey(name)){
			return mProjectileTemplates.get(name);
			
		}else{
			
			return null;
		}
		
	}
	
	public ShipTemplate getShipTemplate(final String name){
				
		if(mShipTemplates.containsKey(name)){
			return mShipTemplates.get(name);
			
		}else{
			
			return null;
		}
	}
	
	/**
	 * Scans in insertion order and returns the first player hull with this id, or null when none
	 * matches.
	 */
	public ShipTemplate getShipTemplate(final int id){
		
		final Iterator<ShipTemplate> iter = mShipTemplates.values().iterator();
		ShipTemplate temp;
		
		while(iter.hasNext()){
			
			temp = iter.next();	
			/*
			 * Only player hulls carry an id.
			 */
			if(temp.getClass() == PlayerShipHull.class){
				
				if(((PlayerShipHull)temp).Id == id){
					return temp;
					
				}
				
			}
			
		}
		
		return null;
	}

	
	/**
	 * Iterator over the live map; adding templates while it is in use makes the next call to it
	 * throw ConcurrentModificationException.
	 */
	public Iterator<ShipTemplate> getShipTemplates(){
		
		return mShipTemplates.values().iterator();
		
	}
	
	public SpriteAnimationTemplate getSpriteAnimationTemplate(final String name){
		
		return mSpriteAnimationTemplates.get(name);
		
	}
	
	public WeaponTemplate getWeaponTemplate(final String name){
		// Field copied to a local before the loop; the scan returns the first match in insertion
		// order.
		final ArrayList<WeaponTemplate> mWeaponTemplates = this.mWeaponTemplates; 
		final int size = mWeaponTemplates.size();
		WeaponTemplate template;
		
		for(int i = 0;i < size; i++){
			
			template = mWeaponTemplates.get(i); 
			// Null entries are skipped; a null name never matches, so the method returns null.
			if(template != null && template.Name.equals(name)){
				return template;
				
			}
			
		}
		
		return null;
	}

	public WeaponTemplate getWeaponTemplate(final int id){
		
		final ArrayList<WeaponTemplate> mWeaponTemplates = this.mWeaponTemplates; 
		final int size = mWeaponTemplates.size();
		WeaponTemplate template;
		
		for(int i = 0;i < size; i++){
			
			template = mWeaponTemplates.get(i); 
			if(template != null && template.Id == id){
				return template;
				
			}
			
		}
		
		return null;
	}
	
	/**
	 * Returns the stored list itself, so changes made by callers change the registry.
	 */
	public ArrayList<WeaponTemplate> getWeaponTemplates(){
		return mWeaponTemplates;
	}
	
	public ShipItemTemplate getShipItemTemplate(final String name){

		final ArrayList<ShipItemTemplate> mShipItemTemplates = this.mShipItemTemplates; 
		final int size = mShipItemTemplates.size();
		
		for(int i = 0;i < size; i++){
			
			if(mShipItemTemplates.get(i).Name.equals(name)){
				return mShipItemTemplates.get(i);
				
			}
			
		}
		
		return null;
	}
	
	public ShipItemTemplate getShipItemTemplate(final int id){

		final ArrayList<ShipItemTemplate> mShipItemTemplates = this.mShipItemTemplates; 
		final int size = mShipItemTemplates.size();
		
		for(int i = 0;i < size; i++){
			
			if(mShipItemTemplates.get(i).Id == id){
				return mShipItemTemplates.get(i);
				
			}
			
		}
		
		return null;
	}

	public ArrayList<ShipItemTemplate> getShipItemTemplates(){
		
		return mShipItemTemplates;
		
	}

	/**
	 * FULLBEAM projectiles start from the weapon's relative location and all other kinds from its
	 * absolute location. This overload plays no fire sound; the six-argument one does.
	 */
	public Projectile addNewProjectile(ProjectileTemplate template, Weapon firingWeapon, Point target){
		
		return firingWeapon.getProjectileType() == ProjectileType.FULLBEAM ? mGrid.addNewProjectile(template, firingWeapon.getOwningTeam(), firingWeapon.getOwningShip(), firingWeapon.getRelativeLocation(), target) : 
				mGrid.addNewProjectile(template, firingWeapon.getOwningTeam(), firingWeapon.getOwningShip(), firingWeapon.getAbsoluteLocation(), target);
		
	}

	public Projectile addNewProjectile(ProjectileTemplate template, Team team, Ship ship, Point startingPoint, Point target, Point locationOverride){
		
		// FireId -1 means the template has no fire sound.
		if(template.mSound.FireId != -1){
			playSound(template.mSound.FireId, template.mSound.Priority, ship);
		}
		
		return mGrid.addNewProjectile(template, team, ship, startingPoint, target, locationOverride);
		
	}

	public void addNewSFX(ISFX sfx, boolean post){
		
		mGrid.addNewSFX(sfx, post);
		
	}
	
	public ArrayList<IUpdateableObject> getNearbyShipsInTeam(int teamNumber, Point location){
		
		return mGrid.getNearbyShipsInTeam(teamNumber, location);
		
	}
	
	public ArrayList<IUpdateableObject> getNearbyPickupItems(Point location){

		return mGrid.getNearbyPickupItems(location);
		
	}

	public ArrayList<IUpdateableObject> getShipsInTeam(int teamNumber, float bleft, float bright, float btop, float bbottom){
		
		return mGrid.getShipsInTeam(teamNumber, bleft, bright, btop, bbottom);
		
	}
	
	public void addShip(int teamNumber, Ship ship){
		
		mGrid.addShip(teamNumber, ship);
		
	}

	public void addShip(int teamNumber, Ship ship, AIShipType type){
		
		if(type == AIShipType.BOSS){
			mEnemyBoss = (AIShip)ship;
			
		}else if(type == AIShipType.BLOCK || type == AIShipType.BLOCK_TURRET){
			mEnemyBossDef.add((AIShip)ship);
		}
		
		mGrid.addShip(teamNumber, ship);
		
	}
	

	public int getShipCount(Team team){
		
		return mGrid.getShipCount(team);
		
	}
	

	public int getProjCountNotInTeam(int team){
		
		return mGrid.getProjCountNotInTeam(team);
		
	}

	public int getPickupItemCount(){
		
		return mGrid.getPickupItemCount();
		
	}

	public Point getPoint(final double x, final double y){
		
		return getPoint((float) x, (float) y);
		
	}

	/**
	 * Pops the last pooled point and overwrites x and y, or allocates when the pool is empty. With
	 * three pooled points, the one at index 2 is returned and two stay. The pool does not check
	 * for duplicates, so a point recycled twice is later handed to two owners.
	 */
	public Point getPoint(final float x, final float y){
		Point p;
		final int size = mPointsBuffer.size();
		
		if(size <= 0){
			p = new Point(x, y);
		}else{
			p = mPointsBuffer.remove(size - 1);
			p.x = x;
			p.y = y;
		}
		
		return p;
		
	}

	/**
	 * The caller must stop using the point afterwards, since the next getPoint may return it with
	 * new coordinates.
	 */
	public void recyclePoint(Point p){
		
		mPointsBuffer.add(p);
		
		
	}
	
	public ArcLightning getArcLightning(Point mLoc, float x1, float x2, float y1, float y2, int duration, int colour){
		
		return mGrid.getArcLightning(mLoc, x1, x2, y1, y2, duration, colour);
		
	}
	
	/**
	 * A pooled component is rebuilt from the new template by reuse; otherwise the template builds
	 * a new instance.
	 */
	public ShapeComponent getShapeComponent(ShapeComponentTemplate template){
		ShapeComponent sc;
		final int size = mShapeComponentBuffer.size();
		
		if(size == 0){
			sc = template.createInstance(this);
		}else{
			sc = mShapeComponentBuffer.remove(size - 1);
			sc.reuse(template, this);
		}

		return sc;
		
	}

	public void recycleShapeComponent(ShapeComponent shape){
		
		mShapeComponentBuffer.add(shape);
		
	}

	public FormationPathCircle getFormationPathCircle(Point src, final Point dest, FormationPathTemplateMove formationTemplate, boolean reverseHorMove,
			float speedmodifier){
		final FormationPathCircle p;
		final int size = mFormationPathCircleBuffer.size();
		
		if(size == 0){
			// A newly built circle path gets a zeroed point taken from this store's point pool.
			p = new FormationPathCircle(src, dest, formationTemplate, reverseHorMove, speedmodifier, getPoint(0.0f, 0.0f));
		}else{
			p = mFormationPathCircleBuffer.remove(size - 1);
			p.reuse(src, dest, formationTemplate, reverseHorMove, speedmodifier);
			
		}
		
		return p;
		
	}
	
	public void recycleFormationPathCircle(FormationPathCircle path){
		mFormationPathCircleBuffer.add(path);
		
	}
	
	/**
	 * Builds or reuses a path that follows the given ship at the given offsets.
	 */
	public FormationPathFollow getFormationPathFollow(Ship ship, float offsetx, float offsety,
			FormationPathTemplateFollow template){
		final FormationPathFollow p;
		final int size = mFormationPathFollowBuffer.size();
		
		if(size == 0){
			p = new FormationPathFollow(ship, offsetx, offsety, template);
		}else{
			p = mFormationPathFollowBuffer.remove(size - 1);
			p.reuse(ship, offsetx, offsety, template);
			
		}
		
		return p;
		
	}
	
	public void recycleFormationPathFollow(FormationPathFollow path){
		mFormationPathFollowBuffer.add(path);
		
	}

	public FormationPathStraight getFormationPathStraight(Point src, final Point dest, FormationPathTemplateMove template, float speedmodifier){
		final FormationPathStraight p;
		final int size = mFormationPathStraightBuffer.size();
		
		if(size == 0){
			p = new FormationPathStraight(src, dest, template, speedmodifier);
		}else{
			p = mFormationPathStraightBuffer.remove(size - 1);
			p.reuse(src, dest, template, speedmodifier);
			
		}
		
		return p;
		
	}
	
	public void recycleFormationPathStraight(FormationPathStraight path){
		mFormationPathStraightBuffer.add(path);
		
	}
	
	/**
	 * A pooled weapon is rebound by reuse to the new template, owner and mount point.
	 */
	public Weapon getWeapon(WeaponTemplate template, Ship owningShip, Point mountLocation){
		final Weapon w;
		final int size = mWeaponBuffer.size();
		
		if(size == 0){
			w = new Weapon(template, owningShip, mountLocation);
		}else{
			w = mWeaponBuffer.remove(size - 1);
			w.reuse(template, owningShip, mountLocation);

		}
		
		return w;
		
	}

	public void recycleWeapon(Weapon weapon){
		mWeaponBuffer.add(weapon);
		
	}

	/**
	 * Pooled item slot; reuse resets the weapon, slot type, location, shape id, firing pattern and
	 * delay.
	 */
	public ItemSlot<Weapon> getItemSlot(Weapon weap, ItemSlotType type, Point location, int shapeid, int firingpattern, int delay){
		final ItemSlot<Weapon> w;
		final int size = mItemSlotBuffer.size();
		
		if(size == 0){
			w = new ItemSlot<Weapon>(weap, type, location, shapeid, firingpattern, delay);
			
		}else{
			w = mItemSlotBuffer.remove(size - 1);
			w.reuse(weap, type, location, shapeid, firingpattern, delay);

		}
		
		return w;
		
	}
	
	/**
	 * Returns the slot, sends its location point back to the point pool, then lets the slot
	 * recycle its own contents. Nothing may keep using that location point after this call.
	 */
	public void recycleItemSlot(ItemSlot<Weapon> itemSlot){
		mItemSlotBuffer.add(itemSlot);
		recyclePoint(itemSlot.getLocation());
		itemSlot.recycle(this);
		
	}
	
	/**
	 * A pooled asteroid is reset through reuse with this store and new speed limits.
	 */
	public Asteroid getAsteroid(AIShipTemplate template,Team owningTeam, float maxxspeed, float maxyspeed){
		final Asteroid roid;
		final int size = mAsteroidBuffer.size();
		
		if(size == 0){
			roid = new Asteroid(template, owningTeam, this, maxxspeed, maxyspeed);
		}else{
			roid = mAsteroidBuffer.remove(size - 1);
			roid.reuse(template, owningTeam, this, maxxspeed, maxyspeed);

		}
		
		return roid;
		
	}

	public void recycleAsteroid(Asteroid roid){
		mAsteroidBuffer.add(roid);
		
	}

	/**
	 * Pooled AI ship; reuse applies the new template, team, formation, path mirroring, index and
	 * hitpoint multiplier.
	 */
	public AIShip getAIShip(AIShipTemplate template, Team owningTeam, FormationTemplate formationTemplate, boolean reverseHorPaths,
			int index, float hitpointmultiplier){
		final AIShip ship;
		final int size = mAIShipBuffer.size();
		
		if(size == 0){
			ship = new AIShip(template, owningTeam, formationTemplate, this, reverseHorPaths, index, 
					hitpointmultiplier);
		}else{
			ship = mAIShipBuffer.remove(size - 1);
			ship.reuse(template, owningTeam, formationTemplate, this, reverseHorPaths, index, hitpointmultiplier);
			
		}
		
		return ship;
		
	}

	public void recycleAIShip(AIShip ship){
		mAIShipBuffer.add(ship);
		
	}

	public SpriteAnimation getSpriteAnimation(SpriteAnimationTemplate template){
		final SpriteAnimation sprite;
		final int size = mSpriteAnimationBuffer.size();
		
		if(size == 0){
			sprite = new SpriteAnimation(template);
		}else{
			sprite = mSpriteAnimationBuffer.remove(size - 1);
			sprite.reuse(template);

		}
		
		return sprite;
		
	}
	

	public void recycleSpriteAnimation(SpriteAnimation animation){
		mSpriteAnimationBuffer.add(animation);
		
	}
	
	/**
	 * Pooled ship animation rebound to the given type, sprite template, shape animations and shape
	 * array.
	 */
	public ShipAnimation getShipAnimation(ShipAnimationType type, SpriteAnimationTemplate template, 
			ArrayList<ShapeComponentAnimationTemplate> shapeAnimations,  ShapeComponent[] shapes){
		final ShipAnimation sprite;
		final int size = mShipAnimationBuffer.size();
		
		if(size == 0){
			sprite = new ShipAnimation(type, template, shapeAnimations, shapes);
		}else{
			sprite = mShipAnimationBuffer.remove(size - 1);
			sprite.reuse(type, template, shapeAnimations, shapes);
			
		}
		
		return sprite;
		
	}

	public void recycleShipAnimation(ShipAnimation animation){
		mShipAnimationBuffer.add(animation);
		
	}
	
	/**
	 * Sprite effects are built by the grid, not pooled here.
	 */
	public SpriteSFX getSpriteSFX(SpriteAnimationTemplate template, Point location, int delay){
		
		return mGrid.getSpriteSFX(template, location, delay, this);
		
	}

	public SpriteSFX getSpriteSFX(SpriteAnimationTemplate template, Point location){
		
		return mGrid.getSpriteSFX(template, location, this);
		
	}
	

	public void recycleDebuff(Debuff debuff){
		mDebuffBuffer.add(debuff);
		
	}

	/**
	 * Pooled debuff rebound by reuse to the new template and projectile.
	 */
	public Debuff getDebuff(DebuffTemplate template, Projectile proj){
		final Debuff debuff;
		final int size = mDebuffBuffer.size();
		
		if(size == 0){
			debuff = new Debuff(template, proj);
		}else{
			debuff = mDebuffBuffer.remove(size - 1);
			debuff.reuse(template, proj);
			
		}
		
		return debuff;
		
	}


	/**
	 * Turns sound on; every sound method below does nothing while mSoundManager is null.
	 */
	public void initSoundPool(){
		
		mSoundManager = new SoundManager();
		
	}
	
	/**
	 * Drops the manager reference; unlike clear, it does not call release.
	 */
	public void disableSoundPool(){
		
		mSoundManager = null;
		
	}
	
	/**
	 * Returns the manager's sample id, or -1 when sound is off.
	 */
	public int loadSound(final Context cxt, final int resId){
		
		if(mSoundManager != null){
			return mSoundManager.loadSound(cxt, resId);
		}
		
		return -1;
		
	}

	public void playSound(final int sampleId, final int soundPriority, Ship owningShip){
		
		if(mSoundManager != null){
			mSoundManager.playSound(sampleId, soundPriority, owningShip);
		}
		
	}

	public void playSounds(){
		
		if(mSoundManager != null){
			mSoundManager.playSounds();
		}
		
	}


	
	/**
	 * Resets per-level state. It empties the formation and team lists and the weapon, AI ship,
	 * asteroid, point, shape, item slot, sprite animation and debuff pools. It releases and drops
	 * the sound manager, replaces the grid and zeroes the score counters. Call initSoundPool again
	 * before any sound can play.
	 */
	public void clear(){
		
		if(ActiveFormations != null){
			ActiveFormations.clear();
		}
		
		if(ActiveDroneFormations != null){
			ActiveDroneFormations.clear();
		}
		
		if(Teams != null){
			Teams.clear();
		}
		
		mLevelComplete = -1;
		mGameOver = -1;

		mWeaponBuffer.clear();
		mAIShipBuffer.clear();
		mAsteroidBuffer.clear();
		mPointsBuffer.clear();
		mShapeComponentBuffer.clear();
		mItemSlotBuffer.clear();
		mSpriteAnimationBuffer.clear();
		mDebuffBuffer.clear();
		mEnemyBossDef.clear();
		
		if(mSoundManager != null){
			mSoundManager.release();
		}
		
		mSoundManager = null;
		
		mGrid.clear();
		// The fresh Grid does not receive the count passed to setNumberOfTeams; that method sets
		// it only on the grid that is current when it runs.
		mGrid = new Grid();

		mKilledPoints = 0;
		mFinalCredits = 0;
		mCredits = 0;
		mPickup = 0;
		
		mEndBoss = false;
		mEndBossSpawned = false;
		mEnemyBoss = null;

	}

	public void resumeSounds(){
		if(mSoundManager != null){
			mSoundManager.resumeSounds();
		}
	}
	

	public void pauseSounds(){
		
		if(mSoundManager != null){
			mSoundManager.pauseSounds();
		}
	
	}

	
	/**
	 * Adds a candidate explosion sample; the explosion methods pick among these at random.
	 */
	public void addExplosionId(final int soundSampleId){
		
		mExplosions.add(soundSampleId);
		
	}
	
	/**
	 * Picks an explosion id uniformly at random and queues it as a delayed SoundSFX on the grid.
	 * It needs setSeed and at least one id, since Random.nextInt(0) throws
	 * IllegalArgumentException.
	 */
	public void playExplosionDelayed(int delayed){
		
		if(mSoundManager != null){
			SoundSFX sound = mGrid.getSoundSFX(this, mExplosions.get(Random.nextInt(mExplosions.size())), delayed);
			mGrid.addNewSFX(sound, true);
		}

		
	}
	
	
	public void playExplosion(){
		
		if(mSoundManager != null){
			// Played at once with priority 50, below the 200 that the level-complete and game-over
			// sounds use.
			playSound(mExplosions.get(Random.nextInt(mExplosions.size())), 50, null);
		}

		
	}

	public void playLevelCompleteSound(){
		if(mSoundManager != null){
			playSound(mLevelComplete, 200, null);
		}

		
	}
	
	public void playGameOverSound(){

		if(mSoundManager != null){
			playSound(mGameOver, 200, null);
		}

		
	}
}
