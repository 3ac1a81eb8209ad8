/*
 * Keeps the game's ships, projectiles, pickup items and sound and sprite effects in section lists
 * and advances and draws them each frame. All per-object work goes through section [0][0], since
 * the update, draw, query and add paths only ever index that section. A frame in update first
 * marks every object not updated, then updates ships team by team, projectiles, pickups and global
 * projectiles, then draws and advances animations. Projectiles and effects that finish are put
 * into type-specific pools, and the add and get methods take from those pools before constructing
 * new objects. One scratch list, mObjectsToRemove, is shared by every update pass and is left
 * empty after each one.
 */
package com.ralrinix.grid;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.ralrinix.DataStore;
import com.ralrinix.IDrawable;
import com.ralrinix.IUpdateableObject;
import com.ralrinix.Point;
import com.ralrinix.SpriteAnimationTemplate;
import com.ralrinix.Team;
import com.ralrinix.pickupitems.PickupItem;
import com.ralrinix.projectile.BasicHomingProjectile;
import com.ralrinix.projectile.BasicNonHomingProjectile;
import com.ralrinix.projectile.BasicSplashHomingProjectile;
import com.ralrinix.projectile.BasicSplashNonHomingProjectile;
import com.ralrinix.projectile.FullBeamProjectile;
import com.ralrinix.projectile.Projectile;
import com.ralrinix.projectile.ProjectileTemplate;
import com.ralrinix.projectile.SpawnNonHomingProjectile;
import com.ralrinix.projectile.TracerProjectile;
import com.ralrinix.sfx.ArcLightning;
import com.ralrinix.sfx.ISFX;
import com.ralrinix.sfx.SoundSFX;
import com.ralrinix.sfx.SpriteSFX;
import com.ralrinix.ship.PlayerShip;
import com.ralrinix.ship.Ship;

import java.util.ArrayList;

public class Grid {

	protected boolean mVisible;
	/**
	 * Scratch list shared by all update and animation passes; each pass drains it by removing from
	 * the end, so it is empty again before the next pass starts.
	 */
	private final ArrayList<Object> mObjectsToRemove = new ArrayList<Object>();
	private final ArrayList<IUpdateableObject> mNonShipsToReAssign = new ArrayList<IUpdateableObject>();
	private final ArrayList<IUpdateableObject> mShipsToReAssign = new ArrayList<IUpdateableObject>();
	/**
	 * Pools of finished projectiles, one per reusable type, filled by removeObjects and emptied by
	 * addNewProjectile.
	 */
	protected final ArrayList<BasicNonHomingProjectile> mNonHomingProjsBuffer = new ArrayList<BasicNonHomingProjectile>();
	protected final ArrayList<SpawnNonHomingProjectile> mSpawnProjsBuffer = new ArrayList<SpawnNonHomingProjectile>();
	protected final ArrayList<BasicHomingProjectile> mHomingProjsBuffer = new ArrayList<BasicHomingProjectile>();
	protected final ArrayList<BasicSplashHomingProjectile> mSplashHomingProjsBuffer = new ArrayList<BasicSplashHomingProjectile>();
	protected final ArrayList<BasicSplashNonHomingProjectile> mSplashProjsBuffer = new ArrayList<BasicSplashNonHomingProjectile>();
	protected final ArrayList<FullBeamProjectile> mFullBeamProjsBuffer = new ArrayList<FullBeamProjectile>();
	/**
	 * Effects drawn after the sections (post) and before everything else (pre), chosen by the flag
	 * passed to addNewSFX.
	 */
	protected final ArrayList<ISFX> mPostSFX = new ArrayList<ISFX>();
	protected final ArrayList<ISFX> mPostPlayersSFX = new ArrayList<ISFX>();
	protected final ArrayList<ISFX> mPreSFX = new ArrayList<ISFX>();
	/**
	 * Pools of finished effects, filled as their animations end in
	 * updateAnimationObjectsInArrayList and emptied by the matching get methods.
	 */
	private final ArrayList<SpriteSFX> mSpriteSFXBuffer = new ArrayList<SpriteSFX>();
	private final ArrayList<SoundSFX> mSoundSFXBuffer = new ArrayList<SoundSFX>();
	private final ArrayList<ArcLightning> mArcBuffer = new ArrayList<ArcLightning>();
	
	public static final int GRID_NUM_HOR_SECTIONS = 3;
	public static final int GRID_NUM_VER_SECTIONS = 3;
	/**
	 * A 3 by 3 array is built, but every update, draw and query path shown uses only [0][0].
	 */
	public final GridSection[][] mSections = new GridSection[GRID_NUM_HOR_SECTIONS][GRID_NUM_VER_SECTIONS];
	/**
	 * Projectiles whose isGlobalProj() is true are kept here, outside any section, and are updated
	 * and drawn on their own.
	 */
	public final ArrayList<IUpdateableObject> mGlobalProjs = new ArrayList<IUpdateableObject>();
	private final float mGridSectionWidth;
	/**
	 * Section edges along x: GRID_NUM_HOR_SECTIONS + 1 values from 0 to the full game-space width.
	 */
	private final float mXBounds[]; 
	private final float mGridSectionHeight;
	private final float mYBounds[];
	/**
	 * Team numbers run from 1 to NumberTeams inclusive; team 0 is never visited by the per-team
	 * loops.
	 */
	public int NumberTeams;
	
	public Paint mArcLightningPainter;
	
	/**
	 * Builds every section, then works out the section edges from GameSpace.GameSpaceSize, so that
	 * size must be set before a Grid is created.
	 */
	public Grid(){
		for(int x = 0; x < GRID_NUM_HOR_SECTIONS; x++){
			for(int y = 0; y < GRID_NUM_VER_SECTIONS; y++ ){
				mSections[x][y] = new GridSection();
			}
		}
		
		// init bounds
		mGridSectionWidth = GameSpace.GameSpaceSize.right/(float)GRID_NUM_HOR_SECTIONS;
		// Four edges for three sections; with a width of 900 each section is 300 wide and the
		// edges are 0, 300, 600, 900.
		mXBounds = new float[4];
		for(int x = 0; x < mXBounds.length; x++){
			mXBounds[x] = mGridSectionWidth*x;
		}
		mGridSectionHeight = GameSpace.GameSpaceSize.bottom/(float)GRID_NUM_VER_SECTIONS;
		mYBounds = new float[4];
		for(int x = 0; x < mYBounds.length; x++){
			mYBounds[x] = mGridSectionHeight*x;
		}
		
		
		mCollisionArrayList = new ArrayList<IUpdateableObject>();
		mXGridResult = new int[2];
		mYGridResult = new int[2];
		mXGridPreResult = new int[2];
		mYGridPreResult = new int[2];
		
		// One Paint shared by every newly built ArcLightning, with a 5-pixel stroke.
		mArcLightningPainter = new Paint();
		mArcLightningPainter.setStrokeWidth(5.0F);
	}
	
	public boolean isVisible(){
		return mVisible;
	}

	/**
	 * The counts come only from section [0][0], which is where every ship, projectile and pickup
	 * item is added.
	 */
	public int getShipCount(Team t){
		return mSections[0][0].getShipCount(t);
	}

	public int getProjCountNotInTeam(int team){
		return mSections[0][0].getProjCountNotInTeam(team);
	}

	public int getPickupItemCount(){
		return mSections[0][0].getPickupItemCount();
	}

	public static final boolean USE_ONE_GRIDSECTION_OVERRIDE = true;
	/**
	 * Runs one frame: updates objects unless paused, draws them if visible, then advances the
	 * animations of the effect lists unless paused.
	 */
	public void update(Canvas canvas, boolean visible, boolean paused){
		mVisible = visible;
		
		int x, y;
		// USE_ONE_GRIDSECTION_OVERRIDE is true, so this branch always runs, on section [0][0],
		// whatever canvas holds.
		if(USE_ONE_GRIDSECTION_OVERRIDE || GRID_NUM_HOR_SECTIONS == 1 && GRID_NUM_VER_SECTIONS == 1 || canvas != null){
			x = 0;
			y = 0;
			
			if(!paused){
				// set all as not updated
				for(int i = 1; i < this.NumberTeams + 1; i++){
					setNotUpdatedInArrayList(this.mSections[x][y].Ships.get(i));
				}
				setNotUpdatedInArrayList(this.mSections[x][y].Projectiles);
				setNotUpdatedInArrayList(this.mSections[x][y].PickupItems);
				setNotUpdatedInArrayList(this.mGlobalProjs);
				
				// update the sections
				updateSectionsForShips(x, y);
				updateSectionsForProjectiles(x, y);
				updateSectionsForPickupItems(x, y);
				
				// global objs
				updateGlobalObjectsInArrayList(this.mGlobalProjs, false);
			}
			
			// Section animations advance inside drawSections, so they only advance when visible;
			// the SFX lists below advance whenever not paused.
			if(visible){
				drawObjectsInArrayList(canvas, this.mPreSFX);
				drawObjectsInArrayList(canvas, this.mGlobalProjs);
				drawSections(canvas, visible, paused, x, y);
				drawObjectsInArrayList(canvas, this.mPostSFX);
			}
			
			if(!paused){
				updateAnimationObjectsInArrayList(this.mPostSFX);
				updateAnimationObjectsInArrayList(this.mPreSFX);
			}
		}
	}
	
	/**
	 * Renders section [0][0], the global projectiles and post effects without running update() on
	 * any object; pre effects are not drawn here, and post-effect and section animations still
	 * advance unless paused.
	 */
	public void draw(Canvas canvas, boolean paused){
		mVisible = true;
		
		int x, y;
		for(x = 0; x < 1; x++){
			for(y = 0; y < 1; y++){
				// set all as not updated
				for(int i = 1; i < this.NumberTeams + 1; i++){
					setNotUpdatedInArrayList(this.mSections[x][y].Ships.get(i));
				}
				setNotUpdatedInArrayList(this.mSections[x][y].Projectiles);
				setNotUpdatedInArrayList(this.mSections[x][y].PickupItems);
				setNotUpdatedInArrayList(this.mGlobalProjs);
				
				drawObjectsInArrayList(canvas, this.mGlobalProjs);
				
				drawSections(canvas, true, paused, x, y);
				
				drawObjectsInArrayList(canvas, this.mPostSFX);
				
				if(!paused){
					updateAnimationObjectsInArrayList(this.mPostSFX);
				}
			}
		}
	}

	public void clear(){
		for(int x = 0; x < GRID_NUM_HOR_SECTIONS; x++){
			for(int y = 0; y < GRID_NUM_VER_SECTIONS; y++){
				this.mSections[x][y].clear();
			}
		}
		
		if(this.mObjectsToRemove != null){
			this.mObjectsToRemove.clear();
		}
		if(this.mNonShipsToReAssign != null){
			this.mNonShipsToReAssign.clear();
		}
		if(this.mNonShipsToReAssign != null){
			this.mNonShipsToReAssign.clear();
		}
		
		if(this.mGlobalProjs != null){
			this.mGlobalProjs.clear();
		}
		if(this.mPreSFX != null){
			this.mPreSFX.clear();
		}
		if(this.mPostSFX != null){
			this.mPostSFX.clear();
		}
		
		this.mPostPlayersSFX.clear();
		if(this.mCollisionArrayList != null){
			this.mCollisionArrayList.clear();
		}
		this.mNonHomingProjsBuffer.clear();
		this.mHomingProjsBuffer.clear();
		this.mSplashHomingProjsBuffer.clear();
		this.mSplashProjsBuffer.clear();
		this.mSpawnProjsBuffer.clear();
		this.mFullBeamProjsBuffer.clear();
		this.mSpriteSFXBuffer.clear();
		this.mSoundSFXBuffer.clear();
	}
	
	/**
	 * Passes the team number to every section, not only [0][0], so each section can hold ships for
	 * that team.
	 */
	public void addNewTeam(int teamNumber){
		for(int x = 0; x < GRID_NUM_HOR_SECTIONS; x++){
			for(int y = 0; y < GRID_NUM_VER_SECTIONS; y++){
				this.mSections[x][y].addNewTeam(teamNumber);
			}
		}
	}

	public Projectile addNewProjectile(ProjectileTemplate template, Team firingTeam, Ship firingShip,
			Point startingPoint, Point target){
		return addNewProjectile(template, firingTeam, firingShip, startingPoint,target, null);
	}
	
	/**
	 * Takes a pooled projectile of the template's type if one is free, otherwise builds one, then
	 * adds it to the grid and returns it.
	 */
	public Projectile addNewProjectile(ProjectileTemplate template, Team firingTeam, Ship firingShip,
			Point startingPoint, Point target, Point locationOverride){
		int size;
		Projectile p = null;
		switch(template.Type){
		case BASIC:
		case BASIC_STRAIGHT:
			size = mNonHomingProjsBuffer.size();
			if(size == 0){
				p = new BasicNonHomingProjectile(template, firingTeam, firingShip, startingPoint,target);
				addNewProjectile(p);
			}else{
				// Takes the last pooled element so the removal does not shift the list;
				// reuseProjectile's return value is what gets stored.
				p = mNonHomingProjsBuffer.remove(size-1).reuseProjectile(template, firingTeam, firingShip, startingPoint,target);
				addNewProjectile(p);
			}
			break;
		case BASIC_SPLASH:
			size = mSplashProjsBuffer.size();
			if(size == 0){
				p = new BasicSplashNonHomingProjectile(template, firingTeam, firingShip, startingPoint,target);
				addNewProjectile(p);
			}else{
				p = mSplashProjsBuffer.remove(size-1).reuseProjectile(template, firingTeam, firingShip, startingPoint,target);
				addNewProjectile(p);
			}
			break;
		case HOMING_SPLASH:
			size = mSplashHomingProjsBuffer.size();
			if(size == 0){
				p = new BasicSplashHomingProjectile(template, firingTeam, firingShip, startingPoint,target);
				addNewProjectile(p);
			}else{
				p = mSplashHomingProjsBuffer.remove(size-1).reuseProjectile(template, firingTeam, firingShip, startingPoint,target);
				addNewProjectile(p);
			}
			break;
		case HOMING:
			size = mHomingProjsBuffer.size();
			if(size == 0){
				p = new BasicHomingProjectile(template, firingTeam, firingShip, startingPoint,target);
				addNewProjectile(p);
			}else{
				p = mHomingProjsBuffer.remove(size-1).reuseProjectile(template, firingTeam, firingShip, startingPoint,target);
				addNewProjectile(p);
			}
			break;
		// Tracers are always newly built, and removeObjects never puts them in a pool.
		case TRACER:
			p = new TracerProjectile(template, firingTeam, firingShip, startingPoint,target);
			addNewProjectile(p);
			break;
		case FULLBEAM:
			size = mFullBeamProjsBuffer.size();
			if(size == 0){
				p = new FullBeamProjectile(template, firingTeam, firingShip, startingPoint,target);
				addNewProjectile(p);
			}else{
				p = mFullBeamProjsBuffer.remove(size-1).reuseProjectile(template, firingTeam, firingShip, startingPoint,target);
				addNewProjectile(p);
			}
			break;
		case SPAWN:
		case SPAWN_STRAIGHT:
			size = mSpawnProjsBuffer.size();
			if(size == 0){
				p = new SpawnNonHomingProjectile(template, firingTeam, firingShip, startingPoint,target);
				addNewProjectile(p);
			}else{
				p = mSpawnProjsBuffer.remove(size-1).reuseProjectile(template, firingTeam, firingShip, startingPoint,target);
				addNewProjectile(p);
			}
			break;
			
		// Any type not listed above throws, so every new projectile type needs a case here and one
		// in removeObjects.
		default:
			throw new RuntimeException("unknown projectile type of " + template.Type.toString());
		}
		
		// Writes the override coordinates into the Point that getCurrentLocation returns, after
		// the projectile has already been added.
		if(p != null && locationOverride != null){
			Point ap = p.getCurrentLocation();
			ap.x = locationOverride.x;
			ap.y = locationOverride.y;
		}
		
		return p;
	}
	
	/**
	 * Global projectiles go to mGlobalProjs and are updated outside the sections.
	 */
	private void addNewProjectile(Projectile proj){
		if(proj.isGlobalProj())
		{
			this.mGlobalProjs.add(proj);
		}else{
			// mXGridResult and mYGridResult are only ever filled with zeros, so this always picks
			// section [0][0].
			this.mSections[this.mXGridResult[0]][this.mYGridResult[1]].Projectiles.add(proj);
		}
	}

	public void addNewPickupItem(PickupItem item){
		this.mSections[0][0].PickupItems.add(item);
	}
	
	/**
	 * post true puts the effect in mPostSFX, which is drawn after the sections; false puts it in
	 * mPreSFX, which is drawn first.
	 */
	public void addNewSFX(ISFX sfx, boolean post){
		if(post){
			this.mPostSFX.add(sfx);
		}else{
			this.mPreSFX.add(sfx);
		}
	}
	
	/**
	 * The location is not used; the team's whole ship list from section [0][0] is returned as is,
	 * so changes made through it change the grid.
	 */
	public ArrayList<IUpdateableObject> getNearbyShipsInTeam(int teamNumber, Point location){
		return mSections[0][0].Ships.get(teamNumber);
	}
	
	public ArrayList<IUpdateableObject> getNearbyPickupItems(Point location){
		return mSections[0][0].PickupItems;
	}
	
	public ArrayList<IUpdateableObject> getNearbyProjectiles(Point location){
		return mSections[0][0].Projectiles;
	}

	/**
	 * The bounds are not used; the same list is returned as the location-based overload.
	 */
	public ArrayList<IUpdateableObject> getNearbyShipsInTeam(int teamNumber, float bleft, float bright, float btop, float bbottom){
		return mSections[0][0].Ships.get(teamNumber);
	}
	
	public ArrayList<IUpdateableObject> getShipsInTeam(int teamNumber, float bleft, float bright, float btop, float bbottom){
		return mSections[0][0].Ships.get(teamNumber);
	}
	
	public void addShip(int teamNumber, Ship ship){
		this.mSections[0][0].Ships.get(teamNumber).add(ship);
	}
	
	private void determineXGridPosition(float xleft, float xright){
	}
	
	private void determineYGridPosition(float ytop, float ybottom){
	}
	
	private void determineGridPositions(float left, float right, float top, float bottom){
	}
	
	private int determineXGridPosition(float x){
		return 0;
	}
	
	
	private final int[] mXGridResult;
	private final int[] mYGridResult;
	private final int[] mXGridPreResult;
	private final int[] mYGridPreResult;
	/**
	 * Returns a new pair of adjacent section indices nearest to x: the section holding x and its
	 * neighbour on whichever side of the section's midpoint x falls, clamped to the first and last
	 * section.
	 */
	public int[] determineClosestXGridPositions(float x){
		int[] res = new int[2]; 
		// The loop stops at the first edge beyond x, so i is the index of the section holding x; a
		// negative x stops at i = 0.
		for(int i = 0; i < this.mXBounds.length-1; i++){
			if(x < this.mXBounds[i+1]){
				// Example with a section width of 300 (bounds 0, 300, 600, 900): x = 400 stops at
				// i = 1, in its left half, and gives {0, 1}, x = 500 gives {1, 2}, x = 100 gives
				// {-1, 0} clamped to {0, 0}, and x = 950 falls through to {2, 2}.
				if(x < this.mXBounds[i] + (0.5  *this.mGridSectionWidth)){
					res[0] = i-1;
					res[1] = i;
					if(res[0] < 0){
						res[0] = 0;
					}
				}else{
					res[0] = i;
					res[1] = i+1;
					if(res[1] >= GRID_NUM_HOR_SECTIONS){
						res[1] = GRID_NUM_HOR_SECTIONS-1;
					}
				}
				return res;
			}
		}
		// past the last bound, give the end two
		res[0] = GRID_NUM_HOR_SECTIONS-1;
		res[1] = GRID_NUM_HOR_SECTIONS-1;
		return res;
	}
	
	private int determineYGridPosition(float y){
		return 0;
	}
	
	/**
	 * Does the same as determineClosestXGridPositions using the y edges and section height.
	 */
	public int[] determineClosestYGridPositions(float y){
		int[] res = new int[2]; 
		for(int i = 0; i < this.mYBounds.length-1; i++){
			if(y < this.mYBounds[i+1]){
				if(y < this.mYBounds[i] + (0.5  *this.mGridSectionHeight)){
					res[0] = i-1;
					res[1] = i;
					if(res[0] < 0){
						res[0] = 0;
					}
				}else{
					res[0] = i;
					res[1] = i+1;
					if(res[1] >= GRID_NUM_VER_SECTIONS){
						res[1] = GRID_NUM_VER_SECTIONS-1;
					}
				}
				return res;
			}
		}
		// past the last bound, give the end two
		res[0] = GRID_NUM_VER_SECTIONS-1;
		res[1] = GRID_NUM_VER_SECTIONS-1;
		return res;
	}
	
	/**
	 * Team lists are updated in ascending team number from 1 to NumberTeams.
	 */
	private void updateSectionsForShips(int x, int y){
		int teamNumber;
		for(teamNumber = 1; teamNumber < this.NumberTeams + 1; teamNumber++){
			updateObjectsInArrayList(this.mSections[x][y].Ships.get(teamNumber), x, y, UpdateObjType.Ship);
		}
	}
	
	private void updateSectionsForProjectiles(int x, int y){
		updateObjectsInArrayList(this.mSections[x][y].Projectiles, x, y, UpdateObjType.Proj);
	}
	
	private void updateSectionsForPickupItems(int x, int y){
		updateObjectsInArrayList(this.mSections[x][y].PickupItems, x, y, UpdateObjType.Pickup);
	}
	
	/**
	 * Tells removeObjects whether finished objects are projectiles that should go to the pools.
	 */
	enum UpdateObjType{
		Ship,
		Proj,
		Pickup
	}
	
	/**
	 * Draws the team ships, projectiles and pickups in that order when visible, then advances
	 * their animations unless paused.
	 */
	private void drawSections(Canvas canvas, boolean visible,  boolean paused, int x, int y){
		if(visible){
			for(int i = 1; i < this.NumberTeams + 1; i++){
				drawObjectsInArrayList(canvas, this.mSections[x][y].Ships.get(i));
			}
			drawObjectsInArrayList(canvas, this.mSections[x][y].Projectiles);
			drawObjectsInArrayList(canvas, this.mSections[x][y].PickupItems);
		}
		
		if(!paused){
			for(int i = 1; i < this.NumberTeams + 1; i++){
				updateAnimationObjectsInArrayList(this.mSections[x][y].Ships.get(i));
			}
			updateAnimationObjectsInArrayList(this.mSections[x][y].Projectiles);
			updateAnimationObjectsInArrayList(this.mSections[x][y].PickupItems);
		}
	}
	
	/**
	 * Raw list type so any of the section or effect lists can be passed; every element must be an
	 * IUpdateableObject or the cast throws.
	 */
	private void setNotUpdatedInArrayList(ArrayList vect){
		if(vect != null){
			IUpdateableObject obj;
			
			for(int i = 0; i < vect.size(); i++){
				obj = (IUpdateableObject) vect.get(i);
				
				obj.setNotUpdated();
			}
		}
	}
	
	private ArrayList<IUpdateableObject> mCollisionArrayList;
	/**
	 * Runs update() on each object not yet updated this frame and collects the ones that report
	 * they are finished, or that were already updated and are dead, then removes them.
	 */
	private void updateObjectsInArrayList(ArrayList<IUpdateableObject> vect, int x, int y, UpdateObjType objType){
		final ArrayList<Object> mObjectsToRemove = this.mObjectsToRemove;
		
		mObjectsToRemove.clear();
		if(vect != null){
			IUpdateableObject obj;
			
			int length = vect.size();
			// Walks from the end of the size taken before the loop, so objects appended during an
			// update are not visited until the next frame.
			for(int i = length-1; i >= 0; i--){
				obj = vect.get(i);
				
				// An object already updated this frame is not updated again, but it is still
				// removed if it has died in the meantime.
				if(obj.hasUpdated()){
					if(obj.isDead()){
						mObjectsToRemove.add(obj);
					}
				}else{
					if(obj.update()){
						mObjectsToRemove.add(obj);
					}
				}
			}
			
			// Runs even when nothing is marked; removeObjects then does nothing.
			this.removeObjects(vect, objType);
		}
	}

	/**
	 * Drains mObjectsToRemove, deleting each object from vect; finished projectiles are also
	 * placed in the pool for their type.
	 */
	private void removeObjects(ArrayList<IUpdateableObject> vect, UpdateObjType objType){
		ArrayList<Object> mObjectsToRemove = this.mObjectsToRemove;
		int size = mObjectsToRemove.size();
		if(size > 0){
			if(objType == UpdateObjType.Proj){
				for(int q = this.mObjectsToRemove.size()-1; q >= 0; q--){
					IUpdateableObject obj =  (IUpdateableObject)mObjectsToRemove.remove(q);
					Projectile proj = (Projectile)obj;
					switch(proj.getType()){
					case BASIC:
					case BASIC_STRAIGHT:
						mNonHomingProjsBuffer.add((BasicNonHomingProjectile)proj);
						break;
					case BASIC_SPLASH:
						mSplashProjsBuffer.add((BasicSplashNonHomingProjectile)proj);
						break;
					case FULLBEAM:
						mFullBeamProjsBuffer.add((FullBeamProjectile)proj);
						break;
					case HOMING:
						mHomingProjsBuffer.add((BasicHomingProjectile)proj);
						break;
					case HOMING_SPLASH:
						mSplashHomingProjsBuffer.add((BasicSplashHomingProjectile)proj);
						break;
					case SPAWN:
					case SPAWN_STRAIGHT:
						mSpawnProjsBuffer.add((SpawnNonHomingProjectile)proj);
						break;
					// Tracers and any other unlisted type are dropped without being pooled.
					default:
						break;
					}
					
					// remove(Object) searches the list by equality, so each removal is linear in
					// the list's length.
					vect.remove(obj);
				}
				
				
			}else{
				for(int q = mObjectsToRemove.size()-1; q >= 0; q--){
					vect.remove(mObjectsToRemove.remove(q));
				}
			}
		}
	}
	
	/**
	 * Unlike updateObjectsInArrayList, this walks forward and does not remove objects that were
	 * already updated; the ship flag is not used.
	 */
	private void updateGlobalObjectsInArrayList(ArrayList<IUpdateableObject> vect, boolean ship){
		final ArrayList<Object> mObjectsToRemove = this.mObjectsToRemove;
		int size;
		if(vect != null){
			IUpdateableObject obj;
			size = vect.size();
			for(int i = 0; i < size; i++){
				obj = vect.get(i);
				
				if(!obj.hasUpdated()){
					if(obj.update()){
						mObjectsToRemove.add(obj);
					}
				}
			}
			
			// Removal happens after the walk so the indices stay valid during the loop.
			size = mObjectsToRemove.size();
			for(int q = size-1; q >= 0; q--){
				vect.remove(mObjectsToRemove.remove(q));
			}
		}
	}
	
	/**
	 * Draws every element, casting each one to IDrawable; a null list draws nothing.
	 */
	private void drawObjectsInArrayList(Canvas canvas,  ArrayList vect){	
		if(vect != null){
			int size = vect.size();
			for(int i = 0; i < size; i++){
				((IDrawable)vect.get(i)).draw(canvas);
			}
		}
	}
	
	/**
	 * Advances each element's animation; those whose updateAnimation returns true are pooled when
	 * they are a SpriteSFX, ArcLightning or SoundSFX, and any finished element is removed from
	 * vect.
	 */
	private void updateAnimationObjectsInArrayList(ArrayList vect){
		final ArrayList<Object> mObjectsToRemove = this.mObjectsToRemove;
		int size;
		if(vect != null){
			IDrawable obj;
			size = vect.size();
			
			for(int i = 0; i < size; i++){
				obj = (IDrawable) vect.get(i);
				if(obj.updateAnimation()){
					if(obj instanceof SpriteSFX){
						this.recycleSpriteSFX((SpriteSFX)obj);
					}else if(obj instanceof ArcLightning){
						this.recycleArcLightning((ArcLightning)obj);
					}else if(obj instanceof SoundSFX){
						this.recycleSoundSFX((SoundSFX)obj);
					}
					
					// Every finished element is removed here, including ships or projectiles whose
					// animation reports that it has ended.
					mObjectsToRemove.add(obj);
				}
				
			}
			
			size = mObjectsToRemove.size();
			for(int q = size-1; q >= 0; q--){
				vect.remove(mObjectsToRemove.remove(q));
			}
		}
		
	}
	
	/**
	 * Applies damage to every ship of each team the bomber's team lists as an enemy and, when
	 * projectilesToo is set, to those teams' projectiles as well, crediting the bomber.
	 */
	public void bombEnemy(int damage, PlayerShip bomber, boolean projectilesToo){
		int[] teams = bomber.mTeam.getEnemyTeams();
		
		if(projectilesToo){
			ArrayList<IUpdateableObject> projs = this.mSections[0][0].Projectiles;
			IUpdateableObject obj;
			for(int i = 0, k = projs.size(); i < k; i++){
				obj = projs.get(i);
				
				int projTeam = obj.getTeamNumber();
				// An object is damaged once for each time its team number appears in teams, so a
				// team listed twice takes double damage.
				for(int q = 0, j = teams.length; q < j; q++){
					if(projTeam == teams[q]){
						obj.damage(damage,bomber);
					}
				}
			}
		}
		
		ArrayList<IUpdateableObject> ships;
		// A team with no ship list in section [0][0] is skipped.
		for(int teamNum=0,qz = teams.length; teamNum < qz; teamNum++){
			ships = this.mSections[0][0].Ships.get(teams[teamNum]);
			if(ships != null){
				for(int i=0,j=ships.size();i<j;i++){
					ships.get(i).damage(damage,bomber);
				}
			}
		}
	}

	public void dodgeProjectiles(Point point, Team myTeam){
		// walks the enemy projectiles but takes no action on them
		int[] teams = myTeam.getEnemyTeams();
		
		ArrayList<IUpdateableObject> projs = this.mSections[0][0].Projectiles;
		IUpdateableObject obj;
		
		for(int i = 0, k = projs.size(); i < k; i++){
			obj = projs.get(i);
			
			int projTeam = obj.getTeamNumber();
			for(int q = 0, j = teams.length; q < j; q++){
				if(projTeam == teams[q]){
					
				}
			}
		}
	}
	
	/**
	 * Takes the last pooled sprite if one is free and reuses it with the DataStore, otherwise
	 * builds a new one; the sprite goes back to the pool once its animation reports finished.
	 */
	public SpriteSFX getSpriteSFX(SpriteAnimationTemplate template, Point location, int delay,DataStore datastore){
		SpriteSFX sprite;
		int size = this.mSpriteSFXBuffer.size();
		if(size == 0){
			sprite = new SpriteSFX(template, location, delay);
		}else{
			sprite = this.mSpriteSFXBuffer.remove(size-1);
			sprite.reuse(template, location, delay,datastore);
		}
		
		return sprite;
	}
	
	/**
	 * Same pooling as the overload above, without a delay.
	 */
	public SpriteSFX getSpriteSFX(SpriteAnimationTemplate template, Point location, DataStore datastore){
		SpriteSFX sprite;
		int size = this.mSpriteSFXBuffer.size();
		if(size == 0){
			sprite = new SpriteSFX(template, location);
		}else{
			sprite = this.mSpriteSFXBuffer.remove(size-1);
			sprite.reuse(template, location, datastore);
		}
		
		return sprite;
	}
	
	private void recycleSpriteSFX(SpriteSFX animation){
		this.mSpriteSFXBuffer.add(animation);
	}
	
	/**
	 * Takes a pooled SoundSFX and reuses it with the given sample and delay, or builds one when
	 * the pool is empty.
	 */
	public SoundSFX getSoundSFX(DataStore datastore, int sampleID, int delay){
		SoundSFX sound;
		int size = this.mSoundSFXBuffer.size();
		if(size == 0){
			sound = new SoundSFX(datastore, sampleID, delay);
		}else{
			sound = this.mSoundSFXBuffer.remove(size-1); 
			sound.reuse(datastore, sampleID, delay);
		}
		
		return sound;
	}
	
	private void recycleSoundSFX(SoundSFX sfx){
		this.mSoundSFXBuffer.add(sfx);
	}
	
	/**
	 * Newly built arcs get the shared mArcLightningPainter; reused ones are given new coordinates,
	 * lifetime and colour but no Paint.
	 */
	public ArcLightning getArcLightning(Point mLoc, float x1,float x2, float y1, float y2, int lifeTime, int colour){
		ArcLightning arc;
		int size = this.mArcBuffer.size();
		if(size == 0){
			arc = new ArcLightning(mLoc, x1, x2, y1, y2, lifeTime, this.mArcLightningPainter, colour);
		}else{
			arc = this.mArcBuffer.remove(size-1);
			arc.reuse(mLoc, x1, x2, y1, y2, lifeTime, colour);
		}
		
		return  arc;
	}

	/**
	 * Public, unlike the other recycle methods, so an arc can also be put back into the pool from
	 * outside the animation pass.
	 */
	public void recycleArcLightning(ArcLightning p){
		this.mArcBuffer.add(p); 
	}
}
