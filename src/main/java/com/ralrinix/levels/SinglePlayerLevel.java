/*
 * Runs a single-player level as a sequence of phases. After the intro, it spawns enemy formations
 * taken from a FormationGenerator. The spacing between spawns and the number of formations alive
 * at once both depend on difficulty. Each update may also drop an asteroid. The level moves from
 * introductionPhase to midPhase, then to midPhase2, which waits one second and totals the credits,
 * and then to endPhase, which reveals the results line by line and finishes.
 * mTimeSinceLastFormation times spawns in the middle phase and is reused as the results timer
 * afterwards. drawBars draws the HUD: player bar, usable item, powerup timer and boss bars.
 */
package com.ralrinix.levels;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Vibrator;

import com.ralrinix.Background;
import com.ralrinix.DataStore;
import com.ralrinix.GameMode;
import com.ralrinix.IntroductionPhase.IIntroductionPhaseDrawer;
import com.ralrinix.Misc;
import com.ralrinix.R;
import com.ralrinix.formation.Formation;
import com.ralrinix.formation.FormationGenerator;
import com.ralrinix.formation.FormationLevelTemplate;
import com.ralrinix.formation.FormationType;
import com.ralrinix.grid.GameSpace;
import com.ralrinix.ship.AIShipTemplate;
import com.ralrinix.ship.AIShipType;
import com.ralrinix.ship.Asteroid;
import com.ralrinix.ship.FireMode;
import com.ralrinix.ship.PlayerShip;
import com.ralrinix.ship.PlayerShipDesign;
import com.ralrinix.xml.XmlParser;

import java.util.ArrayList;

public class SinglePlayerLevel extends Level
{
	/**
	 * Last template pulled from the generator. While non-null, midPhase keeps spawning and skips
	 * the end-of-wave check; null means the generator has run out.
	 */
	protected FormationLevelTemplate mNextFormation;
	protected FormationGenerator mFormationGen;
	/**
	 * Probability of spawning an asteroid on each update call; set in init and never above 0.01.
	 */
	private double mAsteroidChance;
	
	//in ms
	protected final long mMinTimeBetweenFormations;
	/**
	 * Wait before the next spawn, chosen in generateNextFormation: the rest time when the
	 * concurrency cap has just been reached, otherwise the minimum time.
	 */
	protected long mCheckTimeBetweenFormations;
	
	//in ms
	protected final long mRestTimeBetweenFormations;
	
	//in ms
	protected long mTimeSinceLastFormation;
	
	/**
	 * Credits from kills, computed once in midPhase2 and shown on the results screen.
	 */
	private long mKilledCredits;
	
	PlayerShipBar mPlayerbar;
		
	/**
	 * Converts kill points to credits, rounding up; for example 10000 kill points give ceil(250.0)
	 * = 250 credits.
	 */
	private static final float KILL_SCORE_SCALEFACTOR = 0.025f;
	
	/**
	 * The final timer fields must be assigned here, before init, because they cannot be set
	 * anywhere else.
	 */
	public SinglePlayerLevel(long randomSeed, DataStore dataStore,
			XmlParser xmlParser, Resources res, PlayerShipDesign design,
			Background background, int difficulty)
	{
		super(randomSeed, dataStore, xmlParser, res, background, difficulty);
		
		mMinTimeBetweenFormations = getTimeBetweenFormations(difficulty);
		mRestTimeBetweenFormations = getRestTimeBetweenFormations(difficulty);
		
		init(design, difficulty);
	}
	
	/**
	 * Same as the other constructor but passes an intro drawer, so the intro and end phases play
	 * its animation.
	 */
	public SinglePlayerLevel(long randomSeed, DataStore dataStore,
			XmlParser xmlParser, Resources res, PlayerShipDesign design,
			Background background, int difficulty,
			IIntroductionPhaseDrawer introDrawer)
	{
		super(randomSeed, dataStore, xmlParser, res, background, introDrawer,
				difficulty);
		
		mMinTimeBetweenFormations = getTimeBetweenFormations(difficulty);
		mRestTimeBetweenFormations = getRestTimeBetweenFormations(difficulty);
		
		init(design, difficulty);
	}

	/**
	 * Rest time is 8000 / 1.002^difficulty ms, with a floor of 4000. Difficulty 0 gives 8000 and
	 * difficulty 100 gives about 6550; the floor is reached near difficulty 347.
	 */
	private long getRestTimeBetweenFormations(int difficulty)
	{
		double lv = Math.pow(1.002, difficulty);
		long temp = Math.round(8000.0 / lv);
		if (temp < 4000)
			temp = 4000;
		return temp;
	}

	/**
	 * Minimum spacing is 6500 / 1.012^difficulty ms, with a floor of 800. Difficulty 100 gives
	 * about 1972; the floor is reached near difficulty 176.
	 */
	private long getTimeBetweenFormations(int difficulty)
	{
		double lv = Math.pow(1.012, difficulty);
		long temp = Math.round(6500.0 / lv);
		if (temp < 800)
			temp = (long)800;
		return temp;
	}

	/**
	 * Builds the teams and player ship, converts the HUD layout from dp to pixels, sets the
	 * formation cap and generator, creates the result paints and sets the asteroid chance. It sets
	 * the phase to start and resets the boss reference.
	 */
	protected void init(PlayerShipDesign design, int difficulty)
	{
		super.init();
		
		mTimeSinceLevelEnd = 0;
				
		mEnemyTeam = mDataStore.createNewTeam(1, false, false);
		mPlayerTeam = mDataStore.createNewTeam(2, true, true);
		
		mOwningPlayerShip = design.createInstance(mPlayerTeam, mDataStore);

		// Wallpaper, demo and shop preview hide the ship's orders; other modes show them.
		if(mDataStore.mMode == GameMode.WALLPAPER || mDataStore.mMode == GameMode.DEMO || mDataStore.mMode == GameMode.SHOP_PREVIEW)
		{
			mOwningPlayerShip.mDontDisplayOrdersOverride = true;
		}
		else
		{
			mOwningPlayerShip.mDontDisplayOrdersOverride = false;
		}

		mPlayerbar = new PlayerShipBar(false,
				mOwningPlayerShip, 2, 119, 10, GameSpace.getActualScreenHeightDpi() - 129, mRes,mBarInsidePaint, mBarOutlinePaint);
		
		// HUD rectangles are converted from dp once, from the screen size at init. The powerup bar
		// shares the player bar's vertical span of 119 to height-129 dp.
		powerupleft = Misc.DpToPx(GameSpace.getActualScreenWidthDpi() - 6 , mRes);
		powerupright = Misc.DpToPx(GameSpace.getActualScreenWidthDpi() - 2 , mRes);
		poweruptop = Misc.DpToPx(119 , mRes);
		powerupbottom = Misc.DpToPx(GameSpace.getActualScreenHeightDpi() - 129 , mRes);
		powerupleftinner = Misc.DpToPx(GameSpace.getActualScreenWidthDpi() - 3 , mRes);
		poweruprightinner = Misc.DpToPx(GameSpace.getActualScreenWidthDpi() - 5 , mRes);
		poweruptopinner = Misc.DpToPx(120 , mRes);
		powerupbottominner = Misc.DpToPx(GameSpace.getActualScreenHeightDpi() - 130 , mRes);
		
		usableleft = Misc.DpToPx(GameSpace.getActualScreenWidthDpi() - 50 , mRes);
		usabletop = Misc.DpToPx(GameSpace.getActualScreenHeightDpi() - 120 , mRes);
		usabletoptext = Misc.DpToPx(GameSpace.getActualScreenHeightDpi() - 75 , mRes);
		
		bossleft = Misc.DpToPx(79 , mRes);
		bossright = Misc.DpToPx(GameSpace.getActualScreenWidthDpi() - 69 , mRes);
		bosstop = Misc.DpToPx(49 , mRes);
		bossbottom = Misc.DpToPx(61 , mRes);
		bossleftinner = Misc.DpToPx(80 , mRes);
		bossrightinner = Misc.DpToPx(GameSpace.getActualScreenWidthDpi() - 70 , mRes);
		bosstopinner = Misc.DpToPx(50 , mRes);
		bossvertinner = Misc.DpToPx(55 , mRes);
		bossbottominner = Misc.DpToPx(60 , mRes);
		
		// Caps concurrent formations by difficulty tier: below 15 gives 1, 15–89 gives 2, 90–189
		// gives 3, 190–299 gives 4, and 300 or more gives 5.
		if(difficulty < 15)
		{
			mMaxConcurrentFormations = 1;
		}
		else if(difficulty < 90)
		{
			mMaxConcurrentFormations = 2;
		}
		else if(difficulty < 190)
		{
			mMaxConcurrentFormations = 3;
		}
		else if(difficulty < 300)
		{
			mMaxConcurrentFormations = 4;
		}
		else
		{
			mMaxConcurrentFormations = 5;
		}
		
		// The generator receives the same cap this class uses in midPhase.
		mFormationGen = new FormationGenerator(mXmlParser, mDataStore, mEnemyTeam, difficulty, mMaxConcurrentFormations);

		mDataStore.initialiseKilledShips();
		
		mObjectsToRemove = new ArrayList<>();
		mCurrentPhase = phase.start;
		
		mResultScorePaint = new Paint();
		mResultScorePaint.setTextAlign(Paint.Align.CENTER);
		mResultScorePaint.setColor(Color.WHITE);
		mResultScorePaint.setTextSize(42);
		mResultTextPaint = new Paint();
		mResultTextPaint.setTextAlign(Paint.Align.LEFT);
		mResultTextPaint.setColor(Color.WHITE);
		mResultTextPaint.setTextSize(42);
		mResultPositivePaint = new Paint();
		mResultPositivePaint.setTextAlign(Paint.Align.RIGHT);
		mResultPositivePaint.setColor(Color.GREEN);
		mResultPositivePaint.setTypeface(Typeface.DEFAULT_BOLD);
		mResultPositivePaint.setTextSize(42);
		mBossPaint = new Paint();
		mBossPaint.setColor(Color.RED);
		mBossShieldPaint = new Paint();
		mBossShieldPaint.setColor(Color.GREEN);
		mPowerupPaint = new Paint();
		mPowerupPaint.setColor(MINPOWERUPCOLOUR);
		
		// Cleared so the boss bars in drawBars stay hidden until a boss is set on the data store.
		mDataStore.mEnemyBoss = null;
		
		if(mDataStore.mMode == GameMode.WALLPAPER || mDataStore.mMode == GameMode.DEMO)
		{
			//no GUI for wallpaper and demo
			mDisplayBars = false;
		}
		else
		{
			mDisplayBars = true;
		}
		
		//Calculate the chance of Asteroids dropping
		mAsteroidChance = 0.00005 * difficulty;
		// Chance is 0.00005 per difficulty point; difficulty 100 gives 0.005, and from difficulty
		// 200 it stays at 0.01.
		if(mAsteroidChance > 0.01)
		{
			mAsteroidChance = 0.01;
		}
	}
	
	/**
	 * Without an intro drawer, it goes straight to the middle phase and spawns the first
	 * formation. With one, it waits until updateAnimation reports completion and keeps drawing the
	 * intro that frame.
	 */
	@Override
	protected void introductionPhase(Canvas canvas, boolean draw)
	{
		if (mIntroDrawer == null)
		{
			mCurrentPhase = phase.middle;
			generateNextFormation();
		}
		else
		{
			if (mIntroDrawer.updateAnimation())
			{
				mCurrentPhase = phase.middle;
				generateNextFormation();
			}
			if (draw)
			{
				mIntroDrawer.draw(canvas);
			}
		}
		
		
	}
	
	/**
	 * Called each tick of the middle phase. The timer advances by one refresh interval per call.
	 * The level moves to middle2 either when the player dies or when the generator is exhausted
	 * and the field is empty.
	 */
	@Override
	protected void midPhase(Canvas canvas)
	{
		mTimeSinceLastFormation += Misc.RefreshTime;
		
		int numActiveFormations = mDataStore.ActiveFormations.size();
				
		boolean levelOver = false;
		// Player death ends the level at once, even while formations remain.
		if(mOwningPlayerShip.mIsDead)
		{
			levelOver = true;
		}
		
		if (levelOver == false)
		{
			//no more formations to start, no more player, player AI or enemy ships && nothing is active
			if ((mNextFormation != null))
			{
				//check if its time to start the next formation
				if (numActiveFormations < mMaxConcurrentFormations && mCheckTimeBetweenFormations < mTimeSinceLastFormation)
				{
					// Spawns only when below the cap and after the chosen wait has passed.
					generateNextFormation();
				}
				// Returning here means the wave cannot end while the generator still has
				// formations, even if the screen is empty.
				return;//dont check for endphase if we still have formations stockpiling up
			}

			// The wave counts as cleared only when there are no active formations, no enemy ships,
			// no pickups, and no projectiles outside the player team.
			if(numActiveFormations <= 0 && 
					mDataStore.getShipCount(mEnemyTeam) <= 0 &&
							mDataStore.getPickupItemCount() <= 0 &&
							mDataStore.getProjCountNotInTeam(mPlayerTeam.mTeamNumber) <= 0)
			{
				//wave complete
				levelOver = true;
			}
		}

		if (levelOver)
		{
			mCurrentPhase = phase.middle2;
		}
	}
	
	/**
	 * Waits for the 1000 ms timer to pass, then runs its body once, because the phase changes to
	 * end. It pauses the level, picks the next intro, plays the result sound, resets the timer for
	 * the results screen and totals the credits.
	 */
	@Override
	protected void midPhase2(Canvas canvas)
	{
		mTimeSinceLevelEnd += Misc.RefreshTime;
		
		if(mTimeSinceLevelEnd > 1000)
		{
			mCurrentPhase = phase.end;
			mPaused = true;

			//determine next cinematics
			makeNextRandomIntro(mDifficulty);

			if(mIntroDrawer != null)
			{
				//display player dies if applicable
				if(mOwningPlayerShip.mIsDead)
				{
					mIntroDrawer.setPlayerDied();
				}
				
				//sound
				if(mOwningPlayerShip.mIsDead)
				{
					mDataStore.playGameOverSound();
				}
				else
				{
					mDataStore.playLevelCompleteSound();
				}
				
				mIntroDrawer.setEnd();
			}
			
			mResultWidth = mDataStore.CanvasWidth * 0.5f;
			mResultHeight = mDataStore.CanvasHeight * 0.3f;
			mTimeSinceLastFormation = 0;
			//finish all the credits stuff
			mKilledCredits = (long) Math.ceil(mDataStore.mKilledPoints * KILL_SCORE_SCALEFACTOR);
			
			// Total is kill credits plus pickups, plus the finishing bonus only if the player
			// survived. For example, 250 kill credits, 50 pickup credits and a bonus of 100 on a
			// first completion (×6 = 600) give 900.
			mDataStore.mFinalCredits = mKilledCredits;
			
			mDataStore.mFinalCredits += mDataStore.mPickup;
			
			if(!mOwningPlayerShip.mIsDead)
			{
				// The multiplication is applied to the field itself, so the VICTORY line in
				// endPhase shows the multiplied bonus.
				if(mFirstDifficultyCompletionBonus)
				{
					mFinishingBonus *= 6;
				}
				mDataStore.mFinalCredits += mFinishingBonus;
			}
			
			// Clamped at zero before the booster multiplier is applied.
			if(mDataStore.mFinalCredits < 0)
			{
				mDataStore.mFinalCredits = 0;
			}
			
			//Multiply with booster
			mDataStore.mFinalCredits *= mDataStore.PlayerBonuses.ExpBoostValue;
		}
	}
	
	/**
	 * Shows the results once there is no intro drawer or its end animation has finished; the timer
	 * restarts at that moment. The level is marked finished when the timer passes 4000 ms.
	 */
	@Override
	protected void endPhase(Canvas canvas, boolean draw)
	{
		// Show results / credits here
		if ((!mDisplayResults && (mIntroDrawer == null || mIntroDrawer.updateAnimation())))
		{
			// Restarting the timer here lines up the staged reveal below with the moment the
			// results appear.
			mDisplayResults = true;
			mTimeSinceLastFormation = 0;
		}
		
		mTimeSinceLastFormation += Misc.RefreshTime;

		if (draw)
		{
			if (mIntroDrawer != null)
			{
				mIntroDrawer.draw(canvas);
			}
			if (mDisplayResults)
			{
				// Demo and shop preview finish as soon as results would be drawn; this only
				// happens on calls with draw true.
				if(mDataStore.mMode == GameMode.DEMO || mDataStore.mMode == GameMode.SHOP_PREVIEW)
				{
					//demo and shop preview skip the results screen
					mHasFinished = true;
				}
				else
				{
					canvas.drawText("CREDITS OVERVIEW", mResultWidth, mResultHeight, mResultScorePaint);
					float adj = 60;
					
					// Rows appear at 500, 1000 and 1500 ms, each 60 px lower. The total appears at
					// 2000 ms, 100 px below the VICTORY row.
					if (mTimeSinceLastFormation > 500)
					{
						canvas.drawText("KILLS", mResultWidth - 175, mResultHeight + adj, mResultTextPaint);
						// Each string is built once and reused every frame after that.
						if (mKillCreditString == null)
						{
							mKillCreditString = String.valueOf(mKilledCredits);
						}
						canvas.drawText(mKillCreditString, mResultWidth + 150, mResultHeight + adj,
								mResultPositivePaint);
					}
					
					if (mTimeSinceLastFormation > 1000)
					{
						adj += 60;
						canvas.drawText("PICKUPS", mResultWidth - 175, mResultHeight + adj, mResultTextPaint);
						if (mPickupCreditString == null)
						{
							mPickupCreditString = String.valueOf(mDataStore.mPickup);
						}
						canvas.drawText(mPickupCreditString, mResultWidth + 150, mResultHeight + adj,
								mResultPositivePaint);
					}
		
					if (mTimeSinceLastFormation > 1500)
					{
						adj += 60;
						canvas.drawText("VICTORY", mResultWidth - 175, mResultHeight + adj, mResultTextPaint);
						if (mCompletionCreditString == null)
						{
							// A dead player is shown a zero victory bonus, matching midPhase2,
							// which adds no bonus in that case.
							if(mOwningPlayerShip.mIsDead)
							{
								mCompletionCreditString = "0";
							}
							else
							{
								mCompletionCreditString = String.valueOf(mFinishingBonus);
							}
						}
						canvas.drawText(mCompletionCreditString, mResultWidth + 150, mResultHeight + adj,
								mResultPositivePaint);
					}
					
					if (mTimeSinceLastFormation > 2000)
					{
						if (mTotalCreditString == null)
						{
							mTotalCreditString = String.valueOf(mDataStore.mFinalCredits);
						}
						adj += 100;
						canvas.drawText("CREDITS", mResultWidth - 175, mResultHeight + adj, mResultTextPaint);
						canvas.drawText(mTotalCreditString, mResultWidth + 150, mResultHeight + adj,
								mResultPositivePaint);
					}
				}
			}
		}
		
		// This counts from the last timer reset, whether results were shown or not.
		if (mTimeSinceLastFormation > 4000)
		{
			mHasFinished = true;
		}
	}
	
	/**
	 * Pulls the next template. If it has a formation, it adds that formation's share to the
	 * finishing bonus, spawns it, restarts the spawn timer, picks the next wait and, for an end
	 * boss, also spawns the boss defence formation. A null template stops spawning. A template
	 * without a formation spawns nothing and leaves the timer running, so midPhase tries again on
	 * the next tick.
	 */
	private void generateNextFormation()
	{
		mNextFormation = mFormationGen.getNextFormation();

		if (mNextFormation != null && mNextFormation.Formation != null)
		{
			// The compound assignment truncates to int. For example, DiffModifier 2 and Ship.Score
			// 400 add 2 × 10 = 20.
			mFinishingBonus += mNextFormation.Formation.DiffModifier * (0.025 * mNextFormation.Ship.Score);
			// Direction is randomised only for formations that can reverse; others are never
			// reversed.
			mDataStore.ActiveFormations.add(new Formation(mNextFormation.Ship, 
					mNextFormation.Formation, 
					mEnemyTeam, 
					mNextFormation.Formation.canReverse() ? mDataStore.Random.nextBoolean() : false, 
					mDataStore, 
					mFormationGen.getIsEndBoss(),
					mNextFormation.Formation.Hitpointmultiplier));
			
			mTimeSinceLastFormation = 0;
			
			// Reaching the cap with this spawn selects the longer rest time. For example, with a
			// cap of 2 and 2 now active, the wait is the rest time; with 1 active, it is the
			// minimum time.
			if(mMaxConcurrentFormations == mDataStore.ActiveFormations.size())
			{
				//no more concurrent formations? time to calculate rest time
				mCheckTimeBetweenFormations = mRestTimeBetweenFormations;
			}
			else
			{
				//should not have to rest
				mCheckTimeBetweenFormations = mMinTimeBetweenFormations;
			}
			
			// The defence formation is not flagged as end boss, but it uses the boss formation's
			// hitpoint multiplier.
			if(mNextFormation.Formation.Type == FormationType.BOSS && mDataStore.mEndBoss)
			{
				FormationLevelTemplate defFormation = mFormationGen.getBossDef();
				if(defFormation != null)
				{
					mDataStore.ActiveFormations.add(new Formation(defFormation.Ship, 
							defFormation.Formation, 
							mEnemyTeam, 
							defFormation.Formation.canReverse() ? mDataStore.Random.nextBoolean() : false, 
							mDataStore, 
							false,
							mNextFormation.Formation.Hitpointmultiplier));
				}
			}
		}
	}
	
	/**
	 * Rolls for an asteroid once per update, before the base update runs.
	 */
	@Override
	public boolean update(Canvas canvas, boolean draw)
	{
		//Try and generate asteroids
		if (mDataStore != null && mDataStore.Random != null)
		{
			double temp = mDataStore.Random.nextDouble();
			if (temp <= mAsteroidChance)
			{
				createRoid();
			}
		}
		
		return super.update(canvas, draw);
	}
	
	/**
	 * Picks one of two asteroid templates with equal odds. It places the asteroid at the top edge
	 * with x between 100 and 100 + GameScreenWidth, then registers it with the enemy team as an
	 * asteroid.
	 */
	@Override
	protected Asteroid createRoid()
	{
		AIShipTemplate roidtemp;
		if (mDataStore.Random.nextBoolean())
		{
			roidtemp = (AIShipTemplate)mDataStore.getShipTemplate("asteroid_a");
		}
		else
		{
			roidtemp = (AIShipTemplate)mDataStore.getShipTemplate("asteroid_b");
		}
		Asteroid roid = roidtemp.createAsteroid(mEnemyTeam, mDataStore, 0.0f, 3.0f);
		roid.setLocation(100.0f + mDataStore.Random.nextFloat() * GameSpace.GameScreenWidth, 0.0f);
		mDataStore.addShip(mEnemyTeam.mTeamNumber, roid, AIShipType.ASTEROID);
		return roid;
	}
	
	/**
	 * Changes firing only when the enemy count changes: full fire when enemies appear from zero,
	 * stop when the count drops to zero. Otherwise, the current firing mode is left unchanged.
	 */
	@Override
	protected void processPlayerAI()
	{
		int numberOfEnemyShips = mDataStore.getShipCount(mEnemyTeam);
		if(numberOfEnemyShips > 0 && mLastNumberOfEnemyShips == 0)
		{
			mOwningPlayerShip.setIsFiring(FireMode.FULLFIRE);
		}
		else
		if(numberOfEnemyShips == 0 && mLastNumberOfEnemyShips > 0)
		{
			mOwningPlayerShip.setIsFiring(FireMode.STOP);
		}
		mLastNumberOfEnemyShips = numberOfEnemyShips;
	}
	
	/**
	 * Current pulse colour and direction for the powerup bar. The colour starts at 0, so the first
	 * decrement jumps to opaque white.
	 */
	protected int mPowerupPaintColour;
	protected boolean mPowerupPaintColourInc;
	@Override
	protected void drawBars(Canvas canvas)
	{
		// The player bar state is updated every frame, even when bars are hidden.
		mPlayerbar.updatePlayerBar();
		
		if(mDisplayBars)
		{
			if(mDataStore.mMode != GameMode.SHOP_PREVIEW)
			{
				mPlayerbar.drawPlayerBar(canvas, mRes);
				
				if(mOwningPlayerShip.mUsableAction != null)
				{
					// The usable item icon is decoded from the drawable named after the action and
					// resized to 48 dp square, once per level.
					if(mUsableBitmap == null)
					{
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inPurgeable = true;
						mUsableBitmap = BitmapFactory.decodeResource(mRes,
								Misc.getResourceId(R.drawable.class, mOwningPlayerShip.mUsableAction.Name),
								options);
						mUsableBitmap = Misc.resizeBitmap(mUsableBitmap,
								(int)Misc.DpToPx(48.0f, mRes), (int)Misc.DpToPx(48.0f, mRes));
					}
					
					// mLastCount starts at -1, so the first draw always builds the count text;
					// after that, it is rebuilt only when the uses change.
					if(mOwningPlayerShip.mUsableUsesLeft != mLastCount)
					{
						mUsableText = mOwningPlayerShip.mUsableUsesLeft + "x";
						// This value is the x position of the count text. It moves left by 30 dp
						// per character, so "3x" sits at width − 85 dp.
						mUsableTextSize = Misc.DpToPx(GameSpace.getActualScreenWidthDpi() - 25 - (mUsableText.length() * 30), mRes);
						mLastCount = mOwningPlayerShip.mUsableUsesLeft;
					}
					
					canvas.drawBitmap(mUsableBitmap, usableleft, usabletop, null);
					canvas.drawText(mUsableText, mUsableTextSize, usabletoptext, mResultTextPaint);
				}
				
				if(mOwningPlayerShip.hasPowerup())
				{
					canvas.drawRect(powerupleft, poweruptop, powerupright, powerupbottom, mBarOutlinePaint);
					canvas.drawRect(powerupleftinner, poweruptopinner, poweruprightinner, powerupbottominner, mBarInsidePaint);
					float timeleft = mOwningPlayerShip.getPercentagePowerupTimeLeft();
					// At full time the bar top is at 120 dp. At zero it equals the bottom, height
					// − 130 dp, so the filled bar shrinks downward.
					float top = Misc.DpToPx(120+((GameSpace.getActualScreenHeightDpi()-250) * (1-timeleft)), mRes);
					
					//pulse the powerup bar colour between blue and white
					if(mPowerupPaintColourInc)
					{
						// Red and green rise by 0x10 per frame, clamped at 0xff, while blue stays
						// full. About 16 frames take the colour from blue to white, which flips
						// the direction.
						int r = (mPowerupPaintColour & 0x00ff0000) + 0x00100000;
						if(r > 0x00ff0000)
						{
							r = 0x00ff0000;
						}
						int g = (mPowerupPaintColour & 0x0000ff00) + 0x00001000;
						if(g > 0x0000ff00)
						{
							g = 0x0000ff00;
						}
						int b = (mPowerupPaintColour & 0x000000ff) + 0x00000010;
						if(b > 0x000000ff)
						{
							b = 0x000000ff;
						}
						mPowerupPaintColour = 0xff000000 | r | g | b;//alpha
						mPowerupPaintColour &= (MINPOWERUPCOLOUR | MAXPOWERUPCOLOUR);
						if(mPowerupPaintColour == MAXPOWERUPCOLOUR)
						{
							mPowerupPaintColourInc = false;
						}
					}
					else
					{
						//decrement
						int r = (mPowerupPaintColour & 0x00ff0000) - 0x00100000;
						// Red and green fall by 0x10 per frame and clamp to 0 once negative.
						// Reaching MINPOWERUPCOLOUR flips the direction back.
						if(r < 0x0000ff00)
						{
							r = 0;
						}
						int g = (mPowerupPaintColour & 0x0000ff00) - 0x00001000;
						if(g < 0x000000ff)
						{
							g = 0;
						}
						int b = (mPowerupPaintColour & 0x000000ff) - 0x00000010;
						if(b > 0x000000ff)
						{
							b = 0;
						}
						mPowerupPaintColour = 0xff000000 | r | g | b;//alpha
						mPowerupPaintColour |= 0x000000ff;//Blue
						if(mPowerupPaintColour == MINPOWERUPCOLOUR)
						{
							mPowerupPaintColourInc = true;
						}
					}
					
					mPowerupPaint.setColor(mPowerupPaintColour);
					
					canvas.drawRect(powerupleftinner, top, poweruprightinner, powerupbottominner, mPowerupPaint);
				}
			}
			
			if(mDataStore.mEnemyBoss != null)
			{
				//boss health and shield bars
				canvas.drawRect(bossleft, bosstop, bossright, bossbottom, mBarOutlinePaint);
				canvas.drawRect(bossleftinner, bosstopinner, bossrightinner, bossbottominner, mBarInsidePaint);

				// Health is drawn in the upper half, 50–55 dp, and shield in the lower half, 55–60
				// dp. Each bar shrinks evenly from both ends toward the centre. For example, with
				// a width of 400 dp and half health, each end is inset by 62.5 dp, giving 142.5 to
				// 267.5 dp.
				float left = Misc.DpToPx(80+((1-mDataStore.mEnemyBoss.getPercentageHP()) * 0.5f * (GameSpace.getActualScreenWidthDpi()-150)), mRes);
				float right = Misc.DpToPx(GameSpace.getActualScreenWidthDpi()-70-((1-mDataStore.mEnemyBoss.getPercentageHP()) * 0.5f * (GameSpace.getActualScreenWidthDpi()-150)), mRes);
				
				canvas.drawRect(left, bosstopinner, right, bossvertinner, mBossPaint);
				
				left = Misc.DpToPx(80+((1-mDataStore.mEnemyBoss.getPercentageShield()) * 0.5f * (GameSpace.getActualScreenWidthDpi()-150)), mRes);
				right = Misc.DpToPx(GameSpace.getActualScreenWidthDpi()-70-((1-mDataStore.mEnemyBoss.getPercentageShield()) * 0.5f * (GameSpace.getActualScreenWidthDpi()-150)), mRes);
				
				canvas.drawRect(left, bossvertinner, right, bossbottominner, mBossShieldPaint);
			}
		}
	}
	
	/**
	 * HUD rectangle coordinates in pixels, computed once in init.
	 */
	float bossleft, bossright, bosstop, bossbottom ,bossvertinner, bossleftinner,
		bossrightinner, bosstopinner, bossbottominner;
	float powerupleft, powerupright, poweruptop, powerupbottom ,poweruptopinner, powerupleftinner,
		poweruprightinner, powerupbottominner;
	float usableleft, usabletop, usabletoptext;
	private Bitmap mUsableBitmap;
	private String mUsableText;
	private float mUsableTextSize;
	/**
	 * Opaque blue and opaque white: the two ends of the powerup bar pulse.
	 */
	private static final int MINPOWERUPCOLOUR = 0xff0000ff;
	private static final int MAXPOWERUPCOLOUR = 0xffffffff;

	protected Paint mBossPaint;
	protected Paint mBossShieldPaint;
	protected Paint mPowerupPaint;
	
	/**
	 * Sensor input and recalibration are forwarded to the player ship when one exists.
	 */
	@Override
	public void updatePhoneMovement(float X, float Y)
	{
		if (mOwningPlayerShip != null)
		{
			mOwningPlayerShip.updatePhoneMovement(X, Y);
		}
	}
	
	@Override
	public void reCalibrateSensor()
	{
		if (mOwningPlayerShip != null)
		{
			mOwningPlayerShip.reCalibrateSensor();
		}
	}
	
	/**
	 * Only wallpaper mode toggles the GUI at runtime; other modes keep the setting chosen in init.
	 */
	@Override
	public void enableGUI()
	{
		if(mDataStore.mMode == GameMode.WALLPAPER)
		{
			mDisplayBars = true;
			mOwningPlayerShip.mDontDisplayOrdersOverride = false;
		}
	}
	
	@Override
	public void disableGUI()
	{
		if(mDataStore.mMode == GameMode.WALLPAPER)
		{
			mDisplayBars = false;
			mOwningPlayerShip.mDontDisplayOrdersOverride = true;
		}
	}
	
	/**
	 * A usable action runs only in the middle phase, for a living player whose action has uses
	 * left.
	 */
	@Override
	public void usableAction(float x, float y)
	{
		PlayerShip mOwningPlayer = mOwningPlayerShip;
		
		if (mCurrentPhase == phase.middle && !mOwningPlayer.isDead()
				&& mOwningPlayer.mUsableAction != null)
		{			
			if(mOwningPlayer.mUsableUsesLeft > 0)
			{
				mOwningPlayer.mUsableAction.Use(this, mOwningPlayer, x, y);
			}
		}
	}
	
	private String mKillCreditString;
	private String mPickupCreditString;
	private String mCompletionCreditString;
	private String mTotalCreditString;
	/**
	 * Accumulated in generateNextFormation and multiplied by 6 in midPhase2 for a first
	 * completion.
	 */
	public int mFinishingBonus;
	/**
	 * Overwritten by the difficulty tiers in init.
	 */
	protected int mMaxConcurrentFormations = 2;
	private int mLastCount = -1;
	
	/**
	 * The vibrator goes straight to the player ship, so this needs init to have created the ship.
	 */
	@Override
	public void setVibrate(Vibrator vibrate)
	{
		mOwningPlayerShip.setVibrator(vibrate);
	}
	
	/**
	 * When true, midPhase2 multiplies the finishing bonus by 6 if the player survived.
	 */
	boolean mFirstDifficultyCompletionBonus = false;
	@Override
	public void setFirstDifficultyCompletionBonus(boolean value)
	{
		mFirstDifficultyCompletionBonus = value;
	}
	
	/**
	 * Recycles the usable item bitmap and the player bar, and drops the generator, the pending
	 * template and the HUD paints.
	 */
	@Override
	public void prepareForDestroy()
	{
		super.prepareForDestroy();
		
		if(mUsableBitmap != null)
		{
			mUsableBitmap.recycle();
		}
		mUsableBitmap = null;
		mFormationGen = null;
		mNextFormation = null;
		mBossPaint = null;
		mBossShieldPaint = null;
		mPowerupPaint = null;
		
		mPlayerbar.recycle();
	}
}
