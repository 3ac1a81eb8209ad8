/*
 * Base class for a game level that runs one frame per update call: it draws the background, then
 * dispatches on mCurrentPhase to the grid, the formation updates and the phase hooks that
 * subclasses supply. The constructors store the shared DataStore, seed it with the level seed and
 * set up an intro drawer. Screen shake and a white flash wrap each frame, driven by
 * mExplosionShake and mExplosionLightAlpha, which decay every call; update returns true once the
 * end phase sets mHasFinished.
 */
package com.ralrinix.levels;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Vibrator;

import com.ralrinix.Background;
import com.ralrinix.DataStore;
import com.ralrinix.IUpdateable;
import com.ralrinix.IntroductionPhase.EngageIntro;
import com.ralrinix.IntroductionPhase.IIntroductionPhaseDrawer;
import com.ralrinix.IntroductionPhase.MetalIntro;
import com.ralrinix.Team;
import com.ralrinix.formation.FormationGenerator;
import com.ralrinix.grid.GameSpace;
import com.ralrinix.ship.Asteroid;
import com.ralrinix.ship.PlayerShip;
import com.ralrinix.xml.XmlParser;

import java.util.ArrayList;

public abstract class Level
{

	//Phase of the game
	public enum phase
	{
		start, middle, middle2, end
	};

	public phase mCurrentPhase;

	protected boolean mPaused = false;

	protected Resources mRes;

	public PlayerShip mOwningPlayerShip;
	public PlayerShip mOwningPlayerShipTop;

	protected Team mPlayerTeam;
	protected Team mEnemyTeam;

	protected Paint mBarInsidePaint;
	protected Paint mBarOutlinePaint;
	protected boolean mDisplayBars;

	//formationGenerator
	protected FormationGenerator mFormationGen;

	protected ArrayList<Object> mObjectsToRemove;

	//Other
	protected int mDifficulty;

	//Seed
	protected long mSeed;

	//Data Store
	public DataStore mDataStore;

	//XmlParser
	protected XmlParser mXmlParser;

	protected int mLastNumberOfEnemyShips = 0;

	protected Background mBackground;


	protected IIntroductionPhaseDrawer mIntroDrawer;

	//Camera shake
	public float mExplosionShake;
	public int mExplosionLightAlpha;

	protected boolean mHasFinished = false;

	protected boolean mDisplayResults = false;
	protected float mResultWidth;
	protected float mResultHeight;
	protected int mTimeSinceLevelEnd;
	protected Paint mResultTextPaint;
	protected Paint mResultPositivePaint;
	protected Paint mResultScorePaint;

	//Constructor
	public Level(final long randomSeed, final DataStore dataStore, final XmlParser xmlParser, final Resources res,
			final Background background, final int difficulty)
	{
		mRes = res;
		mDifficulty = difficulty;

		mSeed = randomSeed;
		mDataStore = dataStore;
		mDataStore.setSeed(mSeed);

		mXmlParser = xmlParser;
		mBackground = background;

		makeNextRandomIntro(difficulty);

		if (mIntroDrawer != null)
			mIntroDrawer.setStart(difficulty);
	}

	public Level(final long randomSeed, final DataStore dataStore, final XmlParser xmlParser, final Resources res,
			final Background background, final IIntroductionPhaseDrawer introDrawer, final int difficulty)
	{
		mRes = res;
		mDifficulty = difficulty;

		mSeed = randomSeed;
		mDataStore = dataStore;
		mDataStore.setSeed(mSeed);

		mXmlParser = xmlParser;
		mBackground = background;
		mIntroDrawer = introDrawer;

		//Camera shake
		mExplosionShake = 0;
		// A given intro drawer is kept; without one a new intro is made.
		if (mIntroDrawer == null)
			makeNextRandomIntro(difficulty);

		if (mIntroDrawer != null)
			mIntroDrawer.setStart(difficulty);
	}

	protected void makeNextRandomIntro(final int difficulty)
	{
		// The selector is the constant 0, so the EngageIntro branch with the default typeface is
		// the one taken.
		switch (0)
		{
		case 0:
			mIntroDrawer = new EngageIntro(difficulty, Typeface.DEFAULT);
			break;
		case 1:
			mIntroDrawer = new MetalIntro(mDataStore, mXmlParser);
			break;
		default:
			mIntroDrawer = null;
			break;
		}

	}

	public IIntroductionPhaseDrawer getIntroDrawer()
	{
		return mIntroDrawer;
	}

	//Getters
	public long getSeed()
	{
		return mSeed;
	}

	//Abstract methods
	protected abstract void introductionPhase(Canvas canvas, boolean visible);

	protected abstract void midPhase(Canvas canvas);

	protected abstract void midPhase2(Canvas canvas);

	protected abstract void endPhase(Canvas canvas, boolean visible);

	protected abstract void drawBars(Canvas canvas);

	protected abstract Asteroid createRoid();

	public abstract void setVibrate(Vibrator vibrator);

	protected abstract void processPlayerAI();

	public abstract void enableGUI();

	public abstract void disableGUI();

	public abstract void updatePhoneMovement(float x, float y);

	public abstract void setFirstDifficultyCompletionBonus(boolean firstDifficultyCompletionBonus);

	public abstract void reCalibrateSensor();

	//Virtual Functions
	protected void init()
	{
		// The inside paint is opaque black; the outline is a 2-pixel stroke shaded from dark gray
		// to gray across GameSpace.GameScreenHeight.
		mBarInsidePaint = new Paint();
		mBarInsidePaint.setColor(0xFF000000);

		mBarOutlinePaint = new Paint();
		final LinearGradient gradient = new LinearGradient(0,0,10,GameSpace.GameScreenHeight,
				Color.DKGRAY,
				Color.GRAY, Shader.TileMode.CLAMP);
		mBarOutlinePaint.setShader(gradient);
		mBarOutlinePaint.setStrokeWidth(2);
		mBarOutlinePaint.setStyle(Paint.Style.STROKE);

	}

	/**
	 * When visible is false, drawing is skipped but the middle phases still update the grid and
	 * formations. mCurrentPhase must be set first, because switching on a null enum throws.
	 */
	public boolean update(final Canvas canvas, final boolean visible)
	{
		final float shake = mExplosionShake;
		final DataStore dataStore = mDataStore;
		final float halfshake = shake*0.5f;
		// The canvas is saved only when shake is positive, and every exit restores it under the
		// same test on this local copy, so save and restore stay paired. Each axis is offset
		// within [-shake/2, shake/2): for a shake of 4, between -2 and 2 pixels.
		if (shake > 0)
		{
			canvas.save();
			canvas.translate((dataStore.Random.nextFloat()*shake - halfshake),(dataStore.Random.nextFloat() * shake - halfshake));
		}

		boolean levelFinished = false;

		if (visible)
		{
			if (mPaused)
				mBackground.drawStill(canvas);
			else
				mBackground.draw(canvas);
		}
		switch (mCurrentPhase)
		{
			case start:
				if (visible)
				{
					dataStore.mGrid.draw(canvas, mPaused);
					drawBars(canvas);
				}
				introductionPhase(canvas, visible);
				break;
			case middle:
				dataStore.mGrid.update(canvas, visible, mPaused);
				if (visible)
					drawBars(canvas);
				updateObjectsInArrayList(dataStore.ActiveFormations);
				updateObjectsInArrayList(dataStore.ActiveDroneFormations);
				midPhase(canvas);
				// Player AI runs only in the first middle phase and only on autopilot;
				// mOwningPlayerShip must be set by then.
				if (mOwningPlayerShip.mAutopilot)
				{
					processPlayerAI();
				}
				break;
			case middle2:
				dataStore.mGrid.update(canvas, visible, mPaused);
				if (visible)
					drawBars(canvas);
				updateObjectsInArrayList(dataStore.ActiveFormations);
				updateObjectsInArrayList(dataStore.ActiveDroneFormations);
				midPhase2(canvas);
				break;
			case end:
				if (visible)
				{
					dataStore.mGrid.draw(canvas, mPaused);
					drawBars(canvas);
				}
				endPhase(canvas, visible);
				// The finished path returns early, so playSounds and the decay below are skipped;
				// the flash is zeroed and the canvas restored here instead.
				if (mHasFinished)
				{
					levelFinished = true;
					if (shake > 0)
					{
						mExplosionLightAlpha = 0;
						canvas.restore();
					}
					return levelFinished;
				}
				break;
		}

		dataStore.playSounds();

		if (shake > 0)
		{
			// Shake falls by 0.25 per frame, so a shake of 4 lasts 16 frames. The flash alpha
			// drops by 10 and snaps to 0 below 10: 35 goes 25, 15, 5, 0.
			mExplosionShake -= 0.25f;
			canvas.drawARGB(mExplosionLightAlpha, 255, 255, 255);

			if (mExplosionLightAlpha < 10)
				mExplosionLightAlpha = 0;
			else if (mExplosionLightAlpha > 0)
				mExplosionLightAlpha -= 10;

			canvas.restore();
		}

		return levelFinished;
	}

	/**
	 * Elements must implement IUpdateable; those whose update returns true are removed after the
	 * loop, so indices don't shift mid-iteration. mObjectsToRemove is not created in this class
	 * and must be assigned before a middle phase runs; a null list is skipped.
	 */
	private void updateObjectsInArrayList(final ArrayList vect)
	{
		mObjectsToRemove.clear();
		if (vect != null)
		{
			for (int i =0; i < vect.size(); ++i)
			{
				if (((IUpdateable) vect.get(i)).update())
					{
						mObjectsToRemove.add(vect.get(i));
					}
			}
			if (mObjectsToRemove.size() > 0)
				vect.removeAll(mObjectsToRemove);
		}
	}

	public void usableAction(final float x, final float y)
	{
		// Taps are ignored outside the first middle phase, and whenever the ship has no usable
		// action or no uses left.
		if (mCurrentPhase == phase.middle)
		{
			final PlayerShip ship = mOwningPlayerShip;
			if (ship.mUsableAction != null && ship.mUsableUsesLeft > 0)
				ship.mUsableAction.Use(this, ship, x, y);
		}
	}

	public void prepareForDestroy()
	{
		mBarOutlinePaint = null;
		mBarInsidePaint = null;
		mRes = null;
	}
}
