package com.ralrinix.IntroductionPhase;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import com.ralrinix.Misc;

/**
 * Draws the text screen shown before and after a level. The text is red and centred, and it fades
 * in and out over a darkening or clearing background.
 */
public class EngageIntro implements IIntroductionPhaseDrawer
{
	/**
	 * This builder is static, so every instance shares it. Each use clears it first.
	 */
	private static final StringBuilder sb = new StringBuilder();
	
	private static final int   START_ALPHA = 50;
	private static final String START_TEXT = "FIGHT!", START_TEXT_DIFF = "LEVEL: ";
	private static final long   MAX_DISPLAY_TIME = 3000;
	private static final int   FONT_HEIGHT = 65;
	private static final String END_TEXT = "LEVEL\nCOMPLETE", END_TWO_PLAYER_TEXT = "PURGED!", END_DEAD_TEXT = "GAME OVER";
	
	//We need to keep track of how long this has been displayed and the gradual increase and decrease in the alpha of
	//the text. We keep 2 colours, one for the text and one for the background
	private long mDisplayedTime;
	
	private int mDifficulty;
	private String mText, mSubText;
	private int mCurrentForegroundAlpha,
				mForeAlphaStep,
				mCurrentBackgroundAlpha,
				mBackAlphaStep;
	
	private boolean mPlayerDied;
	
	private Paint mTextPaint;
	private Paint mSubTextPaint;
	
	private String[] mSplitText;

	public EngageIntro(int anDifficulty, Typeface font)
	{
		super();
		
		mDifficulty = anDifficulty;
		
		//Initialise the paints.
		mTextPaint = new Paint();
		mTextPaint.setTextSize(FONT_HEIGHT);
		
		mCurrentForegroundAlpha = START_ALPHA;
		// The text starts at 50 and gains 6 per update, so it reaches 255 on the 35th update
		// (about 1400 ms). It then fades back down to 9 by the 76th update, when the display time
		// runs out.
		mForeAlphaStep = 6;
		
		mTextPaint.setColor(Color.RED);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTypeface(font);
		
		mSubTextPaint = new Paint(mTextPaint);
		mSubTextPaint.setTextSize(FONT_HEIGHT*0.5f);
		mSubTextPaint.setTypeface(font);
		
		//Background starts completely transparent
		mCurrentBackgroundAlpha = 0;
		// This is a step of 6 per update. Fading from 0 to 255 takes 43 updates, which is 1720 ms.
		mBackAlphaStep = (int)Math.round(Math.ceil(6));
		
		//The shared builder is reset before each use
		sb.setLength(0);
		// A difficulty of zero or less leaves the subtitle empty. setEnd treats a negative
		// difficulty as the two-player game.
		if (anDifficulty > 0)
		{
			sb.append(START_TEXT_DIFF).append(anDifficulty);
		}
		mSubText = sb.toString();
		mText = START_TEXT;
		mSplitText = mText.split("\n");
		
		mDisplayedTime = 0;
		mPlayerDied = false;
	}

	@Override
	public void draw(Canvas aCanvas)
	{
		//The text should be centred
		int halfScreenWidth = Math.round(aCanvas.getWidth() * 0.5f);
		int halfScreenHeight = Math.round(aCanvas.getHeight() * 0.5f);

		//Draw the background
		aCanvas.drawColor(mCurrentBackgroundAlpha << 24);

		// The first line's baseline sits at the vertical centre. Each further line is one
		// FONT_HEIGHT lower, and the subtitle goes below the last line.
		int yPos = halfScreenHeight;
		for (int loopi = 0, loopSize = mSplitText.length; loopi < loopSize; loopi++)
		{
			//Draw the text. The text is always in the centre of the screen, and since we don't allow enough text to
			//run off the screen we don't clip.
			aCanvas.drawText(mSplitText[loopi], halfScreenWidth, yPos , mTextPaint);
			
			yPos += FONT_HEIGHT;
		}
		
		// The ending screens set the subtitle to null, so nothing is drawn below their text.
		if (mSubText != null)
		{
			aCanvas.drawText(mSubText, halfScreenWidth, yPos, mSubTextPaint);
		}
	}

	@Override
	public boolean updateAnimation()
	{
		//Update background fading as well
		mCurrentBackgroundAlpha += mBackAlphaStep;
		//Don't forget the bounds
		if (mCurrentBackgroundAlpha < 0)
		{
			mCurrentBackgroundAlpha = 0;
		}
		else if (mCurrentBackgroundAlpha > 255)
		{
			mCurrentBackgroundAlpha = 255;
		}
		
		// Each update counts as 40 ms, so the 3000 ms limit is passed on the 76th update.
		mDisplayedTime += Misc.RefreshTime;
		
		//Fade the text in, then back out once it is fully opaque
		mCurrentForegroundAlpha += mForeAlphaStep;
		if (mCurrentForegroundAlpha > 255)
		{
			mCurrentForegroundAlpha = 255;
			// The step reverses only at the top. At the bottom the alpha is clamped to 0, so the
			// text stays hidden.
			mForeAlphaStep *= -1;
		}
		else if (mCurrentForegroundAlpha <= 0)
		{
			mCurrentForegroundAlpha = 0;
		}
		mTextPaint.setAlpha(mCurrentForegroundAlpha);
		mSubTextPaint.setAlpha(mCurrentForegroundAlpha);
		
		//If we've exceeded the max draw time then we're obviously finished.
		return mDisplayedTime > MAX_DISPLAY_TIME;
	}
	
	@Override
	public void setEndDemo()
	{
		mDisplayedTime = 0;
		mCurrentBackgroundAlpha = 0;
		if (mBackAlphaStep < 0) mBackAlphaStep *= -1;
		if (mForeAlphaStep < 0) mForeAlphaStep *= -1;
		mCurrentForegroundAlpha = START_ALPHA;
		mTextPaint.setAlpha(START_ALPHA);
		mSubTextPaint.setAlpha(START_ALPHA);
		mText = "";
		mSplitText = mText.split("\n");
		// This leaves an empty text and no subtitle, so only the background fades in.
		mSubText = null;
	}
	
	@Override
	public void setEnd()
	{
		mDisplayedTime = 0;
		mCurrentBackgroundAlpha = 0;
		if (mBackAlphaStep < 0) mBackAlphaStep *= -1;
		if (mForeAlphaStep < 0) mForeAlphaStep *= -1;
		mCurrentForegroundAlpha = START_ALPHA;
		mTextPaint.setAlpha(START_ALPHA);
		mSubTextPaint.setAlpha(START_ALPHA);
		
		// A negative difficulty always shows the two-player message, whether or not the player
		// died.
		if (mDifficulty < 0)
		{
			mText = END_TWO_PLAYER_TEXT;
		}
		else
		{
			if (mPlayerDied) mText = END_DEAD_TEXT;
			else mText = END_TEXT;
		}
		mSplitText = mText.split("\n");
		mSubText = null;
	}
	
	@Override
	public void setStart(int anDifficulty)
	{
		mDisplayedTime = 0;
		// The opening starts fully dark and fades out, so the background step is made negative.
		mCurrentBackgroundAlpha = 255;
		if (mBackAlphaStep > 0) mBackAlphaStep *= -1;
		if (mForeAlphaStep < 0) mForeAlphaStep *= -1;
		mCurrentForegroundAlpha = START_ALPHA;
		mTextPaint.setAlpha(START_ALPHA);
		mSubTextPaint.setAlpha((START_ALPHA));
		
		sb.setLength(0);
		sb.setLength(0);
		if (anDifficulty > 0)
		{
			sb.append(START_TEXT_DIFF).append(anDifficulty);
		}
		mSubText = sb.toString();
		mText = START_TEXT;
		mSplitText = mText.split("\n");
		
		mPlayerDied = false;
	}
	
	@Override
	public void setPlayerDied()
	{
		mPlayerDied = true;
	}
}
