/*
 * Runs a two-ship match on one screen, with one ship near the bottom and one near the top, each
 * built from its own design and each either player-driven or AI-driven. After the intro, both
 * ships are set to fire non-stop, and asteroids drift in sideways at random. Play moves through
 * the start, middle, middle2 and end phases: a death starts a wait of more than 2000 time units,
 * then the end intro and the win, loss or draw text, then the level finishes. The tilt input, the
 * sensor and the GUI hooks are all left empty.
 */
package com.ralrinix.levels;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Vibrator;

import com.ralrinix.Background;
import com.ralrinix.DataStore;
import com.ralrinix.Misc;
import com.ralrinix.Point;
import com.ralrinix.Team;
import com.ralrinix.grid.GameSpace;
import com.ralrinix.ship.AIShipTemplate;
import com.ralrinix.ship.AIShipType;
import com.ralrinix.ship.Asteroid;
import com.ralrinix.ship.FireMode;
import com.ralrinix.ship.PlayerShipDesign;
import com.ralrinix.xml.XmlParser;

import java.util.ArrayList;

public class TwoPlayerLevel extends Level {

	/**
	 * Health bar for the bottom ship; it is built in init, so it exists only after the constructor
	 * has run.
	 */
	PlayerShipBar mBotPlayerbar;
	/**
	 * Counts time in the end phase; it is set back to 0 when the results first appear.
	 */
	protected long mTimeSinceEnd;
	PlayerShipBar mTopPlayerbar;
	/**
	 * Chance per update call of spawning an asteroid: 0.010 means about one asteroid every 100
	 * frames on average.
	 */
	private double mAsteroidChance = 0.010;
	private Team mAsteroidTeam;
	
	public TwoPlayerLevel(long randomSeed, DataStore datastore,XmlParser parser, Resources res,
			PlayerShipDesign pstop,boolean aitop, PlayerShipDesign psbot, boolean aibot,
			Background background) {
		super(randomSeed, datastore, parser, res,background,-1);
		
		// Team numbers 1, 2 and 3 are fixed here; createRoid registers asteroids under
		// mAsteroidTeam.mTeamNumber, so they stay apart from both fighters.
		mEnemyTeam = mDataStore.createNewTeam(1, false,true);
		mPlayerTeam = mDataStore.createNewTeam(2, true,true); 
		mAsteroidTeam = mDataStore.createNewTeam(3, false,false);
		
		float tx,bx;
		
		// The two ships are spread sideways at random. One gets 45% of the width and the other
		// 55%, so they never start directly in line.
		if(mDataStore.Random.nextBoolean()) {
			tx = GameSpace.GameSpaceSize.right * .45f;
			bx = GameSpace.GameSpaceSize.right * .55f;
		} else {
			tx = GameSpace.GameSpaceSize.right * .55f;
			bx = GameSpace.GameSpaceSize.right * .45f;
		}
		
		// The bottom ship starts at 75% of the game height and joins team 2. The top ship starts
		// at 25% and joins team 1.
		Point botsp = new Point(tx,GameSpace.GameSpaceSize.bottom *.75f);
		mOwningPlayerShip = psbot.createInstance(mPlayerTeam, botsp, mDataStore, aibot,.50f);
		Point topsp = new Point(bx,GameSpace.GameSpaceSize.bottom *.25f);
		mOwningPlayerShipTop = pstop.createInstance(mEnemyTeam, topsp, mDataStore, aitop,.50f);
		
		mDataStore.initialiseKilledShips();
		
		mObjectsToRemove = new ArrayList<>();

		mCurrentPhase = phase.start;
		
		mResultScorePaint = new Paint();
		mResultScorePaint.setTextAlign(Paint.Align.CENTER);
		mResultScorePaint.setColor(Color.WHITE);
		mResultScorePaint.setTextSize(42);
		
		// init needs both ships, so it is called last. It builds the bars from them.
		init();
		 
	}
	
	@Override
	protected void init() {
		super.init();

		mBotPlayerbar = new PlayerShipBar(false, mOwningPlayerShip,2,
				GameSpace.getActualScreenHeightDpi()/2,10,
				GameSpace.getActualScreenHeightDpi()-129,mRes, mBarInsidePaint,mBarOutlinePaint );
		// The top bar is placed at the right edge of the screen and flagged true, while the bottom
		// bar is at the left edge.
		mTopPlayerbar = new PlayerShipBar(true,mOwningPlayerShipTop,
				GameSpace.getActualScreenWidthDpi()-10,119,
				GameSpace.getActualScreenWidthDpi()-2,
				GameSpace.getActualScreenHeightDpi()/2,mRes, mBarInsidePaint, mBarOutlinePaint);

        mDisplayBars = true;

		// Zero to four asteroids are placed at the start. createRoid puts each one at a side edge,
		// and then only its x is moved to a random point in the screen range, so its y stays near
		// mid-height.
		int numR = mDataStore.Random.nextInt(5);
		for(int i = 0; i < numR; ++i) {
			Asteroid roid = createRoid();
			float nx = GameSpace.GameScreenMinX + (mDataStore.Random.nextFloat() * (GameSpace.GameScreenMaxX-GameSpace.GameScreenMinX));
			roid.setLocation(nx, roid.getAbsolutePoint().y);
		}
	}

	@Override
	protected void introductionPhase(Canvas canvas, boolean drawIntro) {
		// The move to the middle phase happens either when there is no intro or once
		// updateAnimation returns true. In both cases processPlayerAI starts both ships firing.
		if(mIntroDrawer == null) {
			mCurrentPhase = phase.middle;
			processPlayerAI();
		} else {
			if(mIntroDrawer.updateAnimation()) {
				mCurrentPhase = phase.middle;
				processPlayerAI();
			}
			if(drawIntro) {
				mIntroDrawer.draw(canvas);
			}
		}
	}

	@Override
	protected void midPhase(Canvas canvas) {
		// The middle phase waits only for a death. Checking both ships means the first death on
		// either side starts the wait.
		if(mOwningPlayerShip.mIsDead || mOwningPlayerShipTop.mIsDead) {
			mCurrentPhase = phase.middle2;
		}
		
	}
	
	@Override
	protected void midPhase2(Canvas canvas) {
		mTimeSinceLevelEnd += Misc.RefreshTime;
		// The wait goes on until the time passes 2000. At 2000 it stops; the next update carries
		// it past.
		if(mTimeSinceLevelEnd > 2000) {
			mCurrentPhase = phase.end;
			makeNextRandomIntro(mDifficulty);
			if(mIntroDrawer != null) {
				mIntroDrawer.setEnd();
			}
			// The result text is anchored at 50% of the canvas width and 70% of its height, and
			// both texts share this point.
			mResultWidth = mDataStore.CanvasWidth*.5f;
			mResultHeight = mDataStore.CanvasHeight*.7f;
		}
	}

	@Override
	protected void endPhase(Canvas canvas, boolean drawIntro) {
		// Results are shown only once there is no end intro or its animation has finished.
		// mTimeSinceEnd is reset at that moment, so the 4000 limit counts from when the text
		// appears. It also grows before that, so a very long intro can end the level first.
		if(!mDisplayResults && (mIntroDrawer == null || mIntroDrawer.updateAnimation())) {
			mDisplayResults = true;
			mTimeSinceEnd = 0;
		}
		
		mTimeSinceEnd += Misc.RefreshTime;
		
		if(drawIntro) {
			if(mIntroDrawer != null) {
				mIntroDrawer.draw(canvas);
			}
			if(mDisplayResults) {
				String TopText,BotText;
				
				// Example: the bottom ship is dead and the top ship is alive, so the top text is
				// "Victorious!" and the bottom text is "You Lose!". Any other case, such as both
				// ships dead, gives "Draw!" to both.
				if(mOwningPlayerShip.mIsDead && !mOwningPlayerShipTop.mIsDead) {
					TopText = "Victorious!";
					BotText = "You Lose!";
				} else if(!mOwningPlayerShip.mIsDead && mOwningPlayerShipTop.mIsDead) {
					BotText = "Victorious!";
					TopText = "You Lose!";
				} else {
					BotText = "Draw!";
					TopText = "Draw!";				
				}
			
				// The top text is drawn with the canvas turned 180 degrees around its center, so
				// it reads upright for the player at the far side. restore undoes the turn before
				// the bottom text is drawn.
				canvas.save();
				canvas.rotate(180, canvas.getWidth()/2, canvas.getHeight()/2);
				canvas.drawText(TopText, mResultWidth, mResultHeight, mResultScorePaint);
				canvas.restore();
				canvas.drawText(BotText, mResultWidth, mResultHeight, mResultScorePaint);
			}
		}
		
		if(mTimeSinceEnd > 4000) {
			mHasFinished = true;
		}
		
	}

	@Override
	protected void drawBars(Canvas canvas) {
		// The bars are updated every frame, even while mDisplayBars is false. Only the drawing
		// depends on the flag.
		mTopPlayerbar.updatePlayerBar();
		mBotPlayerbar.updatePlayerBar();
		if(mDisplayBars) {
			mTopPlayerbar.drawPlayerBar(canvas, mRes);
			mBotPlayerbar.drawPlayerBar(canvas, mRes);
		}
	}

	@Override
	public void updatePhoneMovement(float gravx, float gravy) {
		// Do nothing
	}

	@Override
	protected void processPlayerAI()
	{
		// FULLFIRE is set once, when play begins, and it is not changed anywhere in this class.
		mOwningPlayerShip.setIsFiring(FireMode.FULLFIRE);
		mOwningPlayerShipTop.setIsFiring(FireMode.FULLFIRE);
	}

	@Override
	public boolean update(Canvas canvas, boolean isPause) {
		
		// The asteroid roll runs before super.update, so a new asteroid joins the same frame's
		// update. The null check skips the roll when the store or its Random is missing.
		if(mDataStore != null && mDataStore.Random != null) {
			double asteroidComesChance = mDataStore.Random.nextDouble();
			if(asteroidComesChance <= mAsteroidChance) {
				createRoid();
			}
		}

		return super.update(canvas, isPause);
	}
	
	@Override
	protected Asteroid createRoid() {
		
		AIShipTemplate roidtemp;
		
		// Each asteroid uses one of two templates, picked with equal odds.
		if(mDataStore.Random.nextBoolean()) {
			roidtemp = (AIShipTemplate) mDataStore.getShipTemplate("asteroid_a");
		} else {
			roidtemp = (AIShipTemplate) mDataStore.getShipTemplate("asteroid_b");
		}
		
		float x,y,xs,rs;
		
		boolean rightside = mDataStore.Random.nextBoolean();
		
		if(rightside) {
			x = GameSpace.GameSpaceSize.right;
		} else {
			x = 0;
		}
		
		// The y position is mid-height shifted up or down by a random amount of up to 5% of the
		// height. Example: with a height of 1000, y falls between 450 and 550.
		float yheight = mDataStore.Random.nextFloat() * GameSpace.GameSpaceSize.bottom * .05f;
		
		float halfHeight = GameSpace.GameSpaceSize.bottom * .5f;
		if(mDataStore.Random.nextBoolean()) {
			halfHeight += yheight;
		} else {
			halfHeight -= yheight;
		}
		y = halfHeight;
		
		// Horizontal speed points inward: -2 from the right edge and +2 from the left edge.
		if(rightside) {
			xs = -2;
		} else {
			xs = 2;
		}
		
		// The last value passed to createAsteroid is +0.75 or -0.75, with equal odds.
		if(mDataStore.Random.nextBoolean()) {
			rs = .75f;
		} else {
			rs = -.75f;
		}
		
		Asteroid roid = roidtemp.createAsteroid(mAsteroidTeam, mDataStore, xs, rs);
		
		roid.setLocation(x, y);
		// The asteroid is registered with the store under the asteroid team, which puts it into
		// play.
		mDataStore.addShip(mAsteroidTeam.mTeamNumber, roid,AIShipType.ASTEROID);
		
		return roid;
	}

	@Override
	public void enableGUI() {
		
	}

	@Override
	public void disableGUI() {
	}

	@Override
	public void reCalibrateSensor() {
		// Not relevant in Level
	}

	@Override
	public void setVibrate(Vibrator vibrator) {
		// Both ships get the same Vibrator.
		mOwningPlayerShip.setVibrator(vibrator);
		mOwningPlayerShipTop.setVibrator(vibrator);
	}
	/**
	 * Does nothing in two player mode
	 */
	@Override
	public void setFirstDifficultyCompletionBonus(boolean value) {}
	
	@Override
	public void prepareForDestroy() {
		super.prepareForDestroy();
	}
}
