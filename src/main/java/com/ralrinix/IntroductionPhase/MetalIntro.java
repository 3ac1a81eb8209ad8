package com.ralrinix.IntroductionPhase;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.ralrinix.DataStore;
import com.ralrinix.grid.GameSpace;
import com.ralrinix.xml.XmlParser;

/**
 * Opening slides copies of the bitmap apart from the centre, and ending slides them back together.
 * With a single section the bitmap fades in or out instead.
 */
public class MetalIntro implements IIntroductionPhaseDrawer
{
	private static final String INTRO_NAME = "intro_metal";
	
	/**
	 * The speed grows each update for about ten updates while the percent stays below MAX_STEP,
	 * then stays constant.
	 */
	private static final float MAX_STEP = 0.1f, STEPSTEP = 0.01f;

	private Paint mPaint;
	
	private float xStep, yStep;
	private float xStepPercent, yStepPercent, yStepStep, xStepStep;
	private Bitmap mBitmap;
	private int mAlpha;
	private float mHalfScreenHeight, mHalfScreenWidth;
	private float x, y;
	private boolean mInitialised = false;
	private int mNumHorSections, mNumVerSections;
	private boolean mEnding;

	public MetalIntro(DataStore aPlayfield, XmlParser aXmlParser)
	{
		mAlpha = 0;

		mBitmap = aXmlParser.parseIntro(INTRO_NAME);
		
		mNumHorSections = 1;
		mNumVerSections = 1;
		xStep = 0.1f;
		yStep = 0.1f;
		xStepPercent = 0;
		yStepPercent = 0;
		// The speed grows by 1% of the game screen per update. On an 800 px wide screen, xStep
		// rises by 8 px each time.
		yStepStep = GameSpace.GameScreenHeight * 0.01f;
		xStepStep = GameSpace.GameScreenWidth * 0.01f;
		x = 1;
		y = 1;
		//Do we split the blocks in two, horizontally, or double-split?
		if (mBitmap != null)
		{
			int width = mBitmap.getWidth();
			int height = mBitmap.getHeight();
			// A bitmap no wider than half the screen is drawn as two copies side by side.
			if (width <= GameSpace.GameScreenWidth * 0.5)
			{
				mNumHorSections = 2;
			}
			//Do we split the blocks in two, vertically, or double-split?
			if (height <= GameSpace.Height * 0.5)
			{
				mNumVerSections = 2;
			}
		}
		
		// A Paint is only created for the single-section fade. The split layouts draw with a null
		// paint.
		if (mNumHorSections == 1 && mNumVerSections == 1)
		{
			mPaint = new Paint();
		}
		mHalfScreenHeight = aPlayfield.CanvasHeight * 0.5f;
		mHalfScreenWidth = aPlayfield.CanvasWidth * 0.5f;
	}

	@Override
	public void setEndDemo()
	{
		mAlpha = 0;
		mEnding = true;
	}

	@Override
	public void setEnd()
	{
		mAlpha = 0;
		mEnding = true;
	}

	@Override
	public void setStart(int anDifficulty)
	{
		mEnding = false;
		xStepPercent = 0;
		yStepPercent = 0;
		xStep = 0;
		yStep = 0;
		// At the start the copies sit at their corners, touching, and then move outward.
		x = 0;
		y = 0;
		mAlpha = 255;
	}

	@Override
	public void draw(Canvas aCanvas)
	{
		// Without a bitmap there is nothing to draw, as updateAnimation reports at once.
		if (mBitmap == null) return;
		// Only the first ending draw moves the copies to the centre, because mInitialised is never
		// cleared.
		if(!mInitialised && mEnding )
		{
			//Need to set these to the middle for updateAnimation
			x = mHalfScreenWidth;
			y = mHalfScreenHeight;
			mInitialised = true;
		}
		
		if (mNumHorSections == 2 && mNumVerSections == 2)
		{
			//Top left
			aCanvas.drawBitmap(mBitmap, 0 - x , 0 - y, mPaint);
			//Bottom left
			aCanvas.drawBitmap(mBitmap, 0 - x, mHalfScreenHeight + y, mPaint);
			//Top right
			aCanvas.drawBitmap(mBitmap, mHalfScreenWidth + x, 0 - y, mPaint);
			//Bottom right
			aCanvas.drawBitmap(mBitmap, mHalfScreenWidth + x, mHalfScreenHeight + y, mPaint);
		}
		else if (mNumHorSections == 2)
		{
			//Left picture
			aCanvas.drawBitmap(mBitmap, 0 - x, 0, mPaint);
			//Right picture
			aCanvas.drawBitmap(mBitmap, mHalfScreenWidth + x, 0, mPaint);
		}
		else if (mNumVerSections == 2)
		{
			//Top picture
			aCanvas.drawBitmap(mBitmap, 0, 0 - y, mPaint);
			//Bottom picture
			aCanvas.drawBitmap(mBitmap, 0, mHalfScreenHeight + y, mPaint);
		}
		else
		{
			aCanvas.drawBitmap(mBitmap, 0, 0, mPaint);
		}
	}

	@Override
	public boolean updateAnimation()
	{
		boolean complete = true;
		if (mBitmap != null)
		{
			if (mNumHorSections == 2 && mNumVerSections == 2)
			{
				//Something's got to define where to stop
				if(mEnding)
				{
					x -= xStep;				
					// Clamping at 0 stops the copies exactly closed.
					if(x < 0) x = 0;
					y -= yStep;
					if(y < 0) y = 0;
				}
				else
				{
					x += xStep;
					y += yStep;
				}
				
				if(xStepPercent < MAX_STEP)
				{
					xStepPercent += STEPSTEP;
					xStep += xStepStep;
				}
				if(yStepPercent < MAX_STEP)
				{
					yStepPercent += STEPSTEP;
					yStep += yStepStep;
				}
				//Stop when the pieces have closed if ending or moved off past the middle if not ending.

				if(mEnding && (x <= 0 && y <= 0) || !mEnding && (x > mHalfScreenWidth && y > mHalfScreenHeight))
				{
					return complete;
				}
			}
			else if (mNumHorSections == 2)
			{
				//Something's got to define where to stop
				if(mEnding)
				{
					x -= xStep;
					if(x < 0) x = 0;
				}
				else
					x += xStep;
				
				if(xStepPercent < MAX_STEP)
				{
					xStepPercent += STEPSTEP;
					xStep += xStepStep;
				}
				//Stop when the pieces have closed if ending or moved off past the middle if not ending.
				if(mEnding && x <= 0 || !mEnding && x > mHalfScreenWidth)
				{
					return complete;
				}
			}
			else if (mNumVerSections == 2)
			{
				//Something's got to define where to stop
				if(mEnding)
				{
					y -= yStep;
					if(y < 0) y = 0;
				}
				else
					y += yStep;
				if(yStepPercent < MAX_STEP)
				{
					yStepPercent += STEPSTEP;
					yStep += yStepStep;
				}
				//Stop when the pieces have closed if ending or moved off past the middle if not ending.

				if(mEnding && y <= 0 || !mEnding && y > mHalfScreenHeight)
				{
					return complete;
				}
			}
			else
			{
				//Detect whether we're ending or starting. The ending fades in from 0, the opening
				//fades out from 255.
				if(mEnding) mAlpha = Math.min(mAlpha + 10, 255);
				else mAlpha = Math.max(mAlpha - 10, 0);

				// mPaint only exists in this single-section case.
				mPaint.setAlpha(mAlpha);
				
				//Update the alpha and stop when it reaches 255 if ending or 0 if not ending.
				if(!mEnding && mAlpha <= 0 || mEnding && mAlpha >= 255) return complete;
			}
			
			// The animation is still running. Without a bitmap it reports completion at once.
			complete = false;
		}

		return complete;
	}

	@Override
	public void setPlayerDied()
	{
		//Do nothing
	}
}
